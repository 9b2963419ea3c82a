/*
 * Runnable posted through MainThreadHandler once the bundled asset template has been rendered; it
 * hands the raw template and its filled HTML to RewardWebEndCard.loadUrl and reports any Throwable
 * instead of rethrowing it.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;

class BuiltInTemplateTask implements Runnable {
    final EndCardTemplateCallback callback;
    final String template;
    final String html;

    BuiltInTemplateTask(EndCardTemplateCallback callback, String template, String html) {
        this.callback = callback;
        this.template = template;
        this.html = html;
    }

    @Override
    public void run() {
        try {
            callback.webEndCard.loadUrl(template, html);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}

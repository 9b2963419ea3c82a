/*
 * Runnable posted through MainThreadHandler for a template fetched online; it passes the raw
 * template and its filled HTML to RewardWebEndCard.loadUrl and reports any Throwable through
 * KlevinManager rather than rethrowing it.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;

class OnlineTemplateTask implements Runnable {
    final EndCardTemplateCallback callback;
    final String template;
    final String html;

    OnlineTemplateTask(EndCardTemplateCallback callback, String template, String html) {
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

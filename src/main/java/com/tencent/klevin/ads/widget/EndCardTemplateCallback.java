/*
 * Receives the outcome of the end-card template request and turns it into a web load. On success
 * it fills the fetched template, and on failure it fills the bundled asset
 * "klevin/endcard/index.html". In both cases it then posts a task that calls loadUrl. The filling
 * runs on whichever thread delivers the callback, and only the web view load is posted through
 * MainThreadHandler.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.webtemplate.WebTemplateManager;

class EndCardTemplateCallback implements WebTemplateManager.TemplateCallback {
    /**
     * Package-private so the posted tasks can reach loadUrl through this callback.
     */
    final RewardWebEndCard webEndCard;

    EndCardTemplateCallback(RewardWebEndCard webEndCard) {
        this.webEndCard = webEndCard;
    }

    @Override
    public void onFailure() {
        ARMLog.i("KLEVINSDK_rewardAD", "failed to get online endcard web template, use built in endcard template");
        // Uses the application context so that reading the asset does not depend on the end card's
        // own context.
        String template = FileUtils.readAssetFile(webEndCard.context.getApplicationContext(), "klevin/endcard/index.html");
        String data = webEndCard.renderTemplate(template);
        MainThreadHandler.post(new BuiltInTemplateTask(this, template, data));
    }

    @Override
    public void onSuccess(String template) {
        String data = webEndCard.renderTemplate(template);
        MainThreadHandler.post(new OnlineTemplateTask(this, template, data));
    }
}

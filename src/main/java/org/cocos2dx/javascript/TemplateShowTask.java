/*
 * Makes the template container visible before placing the loaded template ad into it, with
 * mTemplateAdInteractionListener receiving its events.
 */
package org.cocos2dx.javascript;

import android.view.View;

final class TemplateShowTask implements Runnable {

    TemplateShowTask() {
    }

    @Override
    public final void run() {
        AppActivity.mTemplateContainer.setVisibility(View.VISIBLE);
        AppActivity.templateAd.show(AppActivity.mTemplateContainer, AppActivity.mTemplateAdInteractionListener);
    }
}

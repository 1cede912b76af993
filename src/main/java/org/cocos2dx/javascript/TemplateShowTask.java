package org.cocos2dx.javascript;

final class TemplateShowTask implements Runnable {

    TemplateShowTask() {
    }

    @Override
    public final void run() {
        AppActivity.templateAd.show(AppActivity.mTemplateContainer, AppActivity.mTemplateAdInteractionListener);
    }
}

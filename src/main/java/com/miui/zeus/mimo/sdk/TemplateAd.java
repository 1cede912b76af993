/*
 * Public entry for template ads. Loading with an upId and showing into a container are separate
 * calls to the same TemplateAdImpl, and each call has its own listener type.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

import app.ad.template.TemplateAdImpl;

/**
 * Template ad. Hands each call on to TemplateAdImpl.
 */
public class TemplateAd {
    /**
     * Created with the facade, so show uses what load fetched on this same object.
     */
    private TemplateAdImpl impl = new TemplateAdImpl();

    /**
     * The load listener hears onAdLoaded or a failure with a code and a message.
     */
    public void load(String upId, TemplateAdLoadListener listener) {
        impl.load(upId, listener);
    }

    /**
     * Render failure is reported here, not through the load listener.
     */
    public void show(ViewGroup container, TemplateAdInteractionListener listener) {
        impl.show(container, listener);
    }

    public void destroy() {
        impl.destroy();
    }

    public interface TemplateAdLoadListener {
        void onAdLoaded();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdRenderFailed(int errorCode, String errorMsg);
    }
}

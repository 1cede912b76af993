package ad.banner.impl;

import android.animation.Animator;

/**
 * Makes the new banner the controller's current view when the transition ends or is cancelled.
 */
public final class ViewAnimatorListener implements Animator.AnimatorListener {

    private BannerUIController controller;
    private BannerAdView bannerView;

    public ViewAnimatorListener(BannerUIController controller, BannerAdView bannerView) {
        this.controller = controller;
        this.bannerView = bannerView;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // onAnimationEnd follows a cancel and makes the swap.
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The outgoing banner is destroyed first, stopping its flipper and animation, then
        // replaced.
        if (BannerUIController.getBannerView(controller) != null) {
            BannerUIController.getBannerView(controller).destroy();
        }

        BannerUIController.setBannerView(controller, bannerView);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {

    }

    @Override
    public final void onAnimationStart(Animator animator) {

    }
}

/*
 * When an animation ends, this listener empties the splash controller's container and sets it to
 * GONE, so the finished splash no longer takes layout space. The repeat and start callbacks do
 * nothing.
 */
package ad.splash.impl;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    private SplashAdUIController controller;

    public AnimationEndListener(SplashAdUIController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        SplashAdUIController.getContainer(controller).removeAllViews();
        SplashAdUIController.getContainer(controller).setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}

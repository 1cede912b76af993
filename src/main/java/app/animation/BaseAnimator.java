/*
 * Builds a property animation in two steps. A subclass's animate(view) fills the shared
 * AnimatorSet with child animators, then start() copies the stored repeat count and mode onto each
 * ValueAnimator child, applies the stored duration to the whole set and runs it. The setters
 * return this so calls chain; setInterpolator acts on the set at once, while duration and repeat
 * values wait for start().
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class BaseAnimator {

    private long duration = 1000;
    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;
    private AnimatorSet animatorSet = new AnimatorSet();

    public BaseAnimator() {
    }

    public abstract void animate(View view);

    public final BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public final BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public final BaseAnimator infiniteRepeat(int repeatCount) {
        this.repeatCount = ValueAnimator.INFINITE;
        return this;
    }

    public final BaseAnimator restartOnRepeat(int customRepeat) {
        this.repeatMode = ValueAnimator.RESTART;
        return this;
    }

    /**
     * Call after animate(), since children added later get no repeat settings; the set-level
     * duration replaces each child's own duration.
     */
    public final void start() {
        for (Animator animator : animatorSet.getChildAnimations()) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(repeatCount);
                ((ValueAnimator) animator).setRepeatMode(repeatMode);
            }
        }
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public final void cancel() {
        animatorSet.cancel();
    }

    public final AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

}

/*
 * Shakes a view by rotating it through shrinking angles, from 10 and -10 degrees down to 3 and -3,
 * ending back at 0.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public final class RotateAnimator extends BaseAnimator {

    @Override
    public final void animate(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 0f, 10f,
                        -10f, 6f, -6f, 3f, -3f, 0f)

        );
    }
}

/*
 * Checks RotateAnimator's swing on a view. The choreographer is paused with a 1 ms frame, so each
 * advance drives the frames, and the rotation can be read at fixed points of a 700 ms linear
 * cycle. The cycle repeats until cancel stops its AnimatorSet.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import host.HostTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class RotateAnimatorTest extends HostTest {
    @Test
    public void swingsTenSixThreeDegreesEachWayToRestAndRepeats() {
        // Frames only as the clock is moved, one a millisecond.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        RotateAnimator swing = new RotateAnimator();
        swing.animate(view);
        // Seven steps of 100 ms: 0, 10, -10, 6, -6, 3, -3, 0.
        swing.setDuration(700).setInterpolator(new LinearInterpolator()).infiniteRepeat(0).start();
        // One millisecond starts the animation on its first frame, so each later 100 ms step lands
        // on a key point.
        advance(1);
        // The final 10 falls 800 ms in, after the cycle has restarted, which shows the repeat.
        for (float step : new float[] {10, -10, 6, -6, 3, -3, 0, 10}) {
            advance(100);
            // Half a degree of slack allows for the frame on which each sample lands.
            assertEquals(step, view.getRotation(), 0.5f);
        }
        assertTrue(swing.getAnimatorSet().isRunning());
        swing.cancel();
        assertFalse(swing.getAnimatorSet().isRunning());
    }
}

/*
 * Checks two popup behaviours. First, the back key is ignored while an interstitial video plays
 * and closes the popup once the video has ended. Second, ImpressionMonitor counts one impression
 * only after at least half of its 100 px view has been on screen for half a second. The impression
 * tests size the activity's content so that only part of the view shows. They then mix advance,
 * which runs due main-looper work, with real sleeps, because the assertions measure real elapsed
 * time as well as the looper's clock.
 */
package app.ads.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.miui.zeus.mimo.sdk.InterstitialAd;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PopupBackAndImpressionTest extends HostTest {
    /**
     * Each test gets its own started activity; watched replaces its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void backKeepsAPlayingVideoPopupAndClosesItOnceTheVideoEnds() throws Exception {
        InterstitialAd ad = new InterstitialAd();
        ad.loadAd("stub_interstitial_video", recorder(InterstitialAd.InterstitialAdLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        ad.show(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        waitFor(() -> calls.contains("onVideoStart"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        back(popup);
        assertTrue(popup.isShowing());
        // HostTest's media info gives every source 6000 ms, so 6500 ms carries the video past its
        // end.
        advance(6500);
        assertTrue(calls.contains("onVideoEnd"));
        back(popup);
        assertFalse(popup.isShowing());
        assertTrue(calls.contains("onAdClosed"));
    }

    /** The back key as the popup window's root view gets it. */
    private static void back(PopupWindow popup) {
        View root = popup.getContentView().getRootView();
        // Both halves of a back press are sent, so a handler that acts on either the down or the
        // up action sees it.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A 100 px view in a frame that is so high on screen, watched by an impression monitor. */
    private FrameLayout watched(int height) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new View(activity), new FrameLayout.LayoutParams(100, 100));
        // The frame's height decides how much of the 100 px child can show; the rest is clipped.
        activity.setContentView(frame, new ViewGroup.LayoutParams(100, height));
        showWindow(activity);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ImpressionMonitor(handler, frame.getChildAt(0), () -> calls.add("impression")));
        return frame;
    }

    @Test
    public void impressionNeedsHalfTheViewSeenForHalfASecondAndComesOnce() throws Exception {
        FrameLayout clip = watched(40);
        // 40 of its 100 px on screen: watched, not counted.
        for (int i = 0; i < 7; i++) {
            advance(100);
            Thread.sleep(100);
        }
        // Seven rounds of 100 ms, in both looper time and real time, pass the half second, yet 40
        // px is under half the view, so nothing is counted.
        assertTrue(calls.isEmpty());

        // At 60 px, more than half of the 100 px view is on screen.
        clip.getLayoutParams().height = 60;
        clip.requestLayout();
        long seenFrom = System.currentTimeMillis();
        waitFor(() -> {
            advance(100);
            return !calls.isEmpty();
        });
        // The impression cannot come sooner than 500 ms after the view became half visible.
        assertTrue(System.currentTimeMillis() - seenFrom >= 500);
        advance(2000);
        // Two more seconds of looper time bring no second impression.
        assertEquals(1, calls.size());
    }

    @Test
    public void impressionTimesItsHalfSecondAfreshWhenTheViewLeavesTheScreen() throws Exception {
        FrameLayout frame = watched(100);
        // Runs the monitor's first posted check while the whole view is on screen.
        advance(0);
        // Seen once, then scrolled off, then seen again after more than half a second.
        frame.scrollTo(0, 100);
        advance(100);
        // The view stays off screen for 600 ms, longer than the half second, so the first sighting
        // must not count once the view is back.
        Thread.sleep(600);
        frame.scrollTo(0, 0);
        advance(100);
        assertTrue(calls.isEmpty());
        Thread.sleep(500);
        advance(100);
        // Only after another 500 ms of continuous visibility is the impression counted.
        assertEquals(1, calls.size());
    }
}

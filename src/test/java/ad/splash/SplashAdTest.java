/*
 * Shows splash ads into a FrameLayout on a plain activity and checks the listener calls and the
 * tracked VIEW, CLOSE and CLICK for each way a splash ends: skip, click, timer and destroy. The
 * show helper clears calls and waits for onAdLoaded and onAdShow, so each case starts from a
 * visible splash. A HeldDownload keeps the image request open so the ad can be destroyed mid-load.
 * Failed loads must leave the container empty.
 */
package ad.splash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.sdk.config.SdkError;

import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.SplashAd;

import host.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.adserver.StubAdServer;

public class SplashAdTest extends HostTest {

    @Test
    public void splashShowsAndGoesOnSkipClickGuardOrDestroy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        show(container);
        assertEquals("A stand-in splash ad",
                ((TextView) container.findViewById(R.id.mimo_splash_summary)).getText().toString());
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "VIEW"));
        container.findViewById(R.id.mimo_splash_skip).performClick();
        // Skipping dismisses once 300 ms have passed; the container is then emptied and hidden.
        advance(300);
        assertEquals(asList("onAdLoaded", "onAdShow", "onAdDismissed"), calls);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "CLOSE"));

        show(container);
        container.findViewById(R.id.mimo_splash_custom_area).performClick();
        // A click reports onAdClick and dismisses right away, and the landing page opens.
        assertEquals(asList("onAdLoaded", "onAdShow", "onAdClick", "onAdDismissed"), calls);
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "CLICK"));
        assertLandingOpened();

        show(container);
        advance(4500);
        // With no skip or click, the splash is still up at 4.5 seconds.
        assertEquals(asList("onAdLoaded", "onAdShow"), calls);
        advance(1000);
        // By 5.5 seconds the timer has dismissed it and removed its views.
        assertEquals(asList("onAdLoaded", "onAdShow", "onAdDismissed"), calls);
        assertEquals(0, container.getChildCount());

        SplashAd ad = show(container);
        ad.destroy();
        // destroy removes the views at once.
        assertEquals(0, container.getChildCount());
        advance(6000);
        // Six seconds later the timer has still sent no dismiss.
        assertEquals(asList("onAdLoaded", "onAdShow"), calls);

        // Destroyed while its image downloads: nothing of that load reaches the listener.
        calls.clear();
        try (HeldDownload held = new HeldDownload()) {
            // The default placement's reply with its image URL replaced by the held one.
            server.setReply("rule_splash_held", dataReply("YOUR_SPLASH_POS_ID").replace("{base}/assets/splash.png", held.url));
            ad = new SplashAd();
            ad.loadAndShow(container, "rule_splash_held", recorder(SplashAd.SplashAdListener.class));
            // Returns once the image is requested, so destroy lands while the download is in
            // flight.
            held.asked();
            ad.destroy();
        }
        assertEquals(asList(), calls);
    }

    private SplashAd show(FrameLayout container) throws Exception {
        calls.clear();
        SplashAd ad = new SplashAd();
        ad.loadAndShow(container, "YOUR_SPLASH_POS_ID", recorder(SplashAd.SplashAdListener.class));
        // At least two calls, and the next line requires exactly these two.
        waitFor(() -> calls.size() >= 2);
        assertEquals(asList("onAdLoaded", "onAdShow"), calls);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.findViewById(R.id.mimo_splash_skip).isShown());
        return ad;
    }

    @Test
    public void loadFailuresReachTheListenerAndShowNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A child added beforehand; a failed load must still leave the container with no children.
        container.addView(new View(activity));
        // The image name is swapped for one the server does not have.
        server.setReply("rule_splash_no_image", dataReply("YOUR_SPLASH_POS_ID").replace("splash.png", "rule_splash_missing.png"));
        // An unknown placement, then an ad whose image cannot be downloaded.
        String[] upIds = {"rule_splash_unknown", "rule_splash_no_image"};
        int[] codes = {StubAdServer.UNKNOWN_UPID_CODE, SdkError.ERROR_3000.code};
        for (int i = 0; i < upIds.length; i++) {
            calls.clear();
            new SplashAd().loadAndShow(container, upIds[i], recorder(SplashAd.SplashAdListener.class));
            waitFor(() -> !calls.isEmpty());
            // Six more seconds let any late show or dismiss appear; only the failure may be
            // recorded.
            advance(6000);
            assertEquals(asList("onAdLoadFailed " + codes[i]), calls);
            assertEquals(0, container.getChildCount());
        }
    }
}

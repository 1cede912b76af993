package ad.banner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.R;

import app.sdk.ViewEventInfo;
import app.sdk.config.SdkError;

import host.HostTest;

import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import stubs.adserver.StubAdServer;

public class BannerAdTest extends HostTest {
    private final BannerAd.BannerInteractionListener listener = recorder(BannerAd.BannerInteractionListener.class);

    /** The monitor times the sight by the wall clock and looks every 100 ms of the looper's. */
    private void seen(int shows) throws Exception {
        waitFor(() -> {
            advance(100);
            return Collections.frequency(calls, "onAdShow") == shows;
        });
    }

    @Test
    public void bannerLoadsShowsClicksRefreshesClosesAndIsDestroyed() throws Exception {
        int fetches = server.fetchRequests().size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        showWindow(activity);
        BannerAd ad = new BannerAd();
        String upId = "YOUR_BANNER_POS_ID";
        ad.loadAd(upId, recorder(BannerAd.BannerLoadListener.class));
        waitFor(() -> calls.contains("onBannerAdLoadSuccess"));

        // Shown by the server's template (bannerA: summary beside an image flipper), seen 0.5 s.
        ad.showAd(activity, container, listener);
        waitFor(() -> container.getChildCount() == 1);
        View banner = container.getChildAt(0);
        assertEquals("A stand-in banner ad",
                ((TextView) banner.findViewById(R.id.mimo_banner_view_summary)).getText().toString());
        seen(1);
        assertEquals("[onBannerAdLoadSuccess, onAdShow, onRenderSuccess]", calls.toString());
        // Each event is tracked before the next step, so in the order VIEW, CLICK, CLOSE.
        waitFor(() -> tracked(upId, "VIEW"));

        banner.performClick();
        assertTrue(calls.contains("onAdClick"));
        assertLandingOpened();
        waitFor(() -> tracked(upId, "CLICK"));

        // Every 30 s (refreshInterval) a new banner takes its place, 3 times (carouselLimit). The
        // second refresh's reply asks for 45 s, which the third waits from that banner's show.
        for (int i = 1; i <= 3; i++) {
            int n = fetches + 1 + i;
            View old = container.getChildAt(0);
            server.setReply(upId, i == 2 ? dataReply(upId).replace("30000", "45000") : dataReply(upId));
            // The first new banner's fade-in waits for the clock, to be cancelled below.
            ShadowChoreographer.setPaused(i == 1);
            advance(i == 3 ? 44000 : 29000);
            assertEquals(n - 1, server.fetchRequests().size());
            advance(1000);
            waitFor(() -> server.fetchRequests().size() == n && container.getChildAt(0) != old);
            if (i == 1) {
                // The fade-in cancelled: the new banner stays current and flipping, the old one stops.
                Object ui = ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "impl"), "uiController");
                ((Animator) ReflectionHelpers.getField(ui, "animator")).cancel();
                assertTrue(flipper(container.getChildAt(0)).isFlipping());
                assertFalse(flipper(old).isFlipping());
            }
            seen(1 + i);
        }
        advance(90000);
        assertEquals(fetches + 4, server.fetchRequests().size());

        container.getChildAt(0).findViewById(R.id.mimo_banner_view_close).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(calls.contains("onAdDismiss"));
        waitFor(() -> tracked(upId, "CLOSE"));

        // Shown again, destroy takes it away.
        ad.showAd(activity, container, listener);
        waitFor(() -> container.getChildCount() == 1);
        ad.destroy();
        assertEquals(0, container.getChildCount());
    }

    private static ViewFlipper flipper(View banner) {
        return (ViewFlipper) banner.findViewById(R.id.mimo_banner_view_flipper);
    }

    /** The stand-in server's reply for the banner placement, edited. */
    private static String bannerReply(String from, String to) throws Exception {
        return dataReply("YOUR_BANNER_POS_ID").replace(from, to);
    }

    /** Loads the placement and shows it in a new container of the activity until it is seen. */
    private FrameLayout shown(Activity activity, BannerAd ad, String upId) throws Exception {
        calls.clear();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        showWindow(activity);
        ad.loadAd(upId, recorder(BannerAd.BannerLoadListener.class));
        waitFor(() -> calls.contains("onBannerAdLoadSuccess"));
        ad.showAd(activity, container, listener);
        seen(1);
        return container;
    }

    @Test
    public void refreshWaitsWhileTheHostIsPausedGoesOnAfterSkippedRoundsEndsOnDestroyAndNeedsALimit() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        BannerAd ad = new BannerAd();
        String refreshed = "rule_banner_refresh";
        String four = bannerReply("\"carouselLimit\": 3", "\"carouselLimit\": 4");
        server.setReply(refreshed, four);
        FrameLayout container = shown(host.get(), ad, refreshed);
        int fetches = server.fetchRequests().size();
        host.pause();
        advance(60000);
        assertEquals(fetches, server.fetchRequests().size());
        // Another instance of the host's class opens over it and closes: the banner stays.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(1, container.getChildCount());
        // Resumed, the refresh comes 30 s later.
        host.resume();
        View old = container.getChildAt(0);
        advance(30000);
        waitFor(() -> server.fetchRequests().size() == fetches + 1 && container.getChildAt(0) != old);
        seen(2);
        // A refresh whose reply fails keeps the banner, and the next round still comes.
        View kept = container.getChildAt(0);
        server.setReply(refreshed, "broken");
        advance(30000);
        waitFor(() -> server.fetchRequests().size() == fetches + 2);
        settle();
        server.setReply(refreshed, four);
        assertSame(kept, container.getChildAt(0));
        advance(30000);
        waitFor(() -> server.fetchRequests().size() == fetches + 3 && container.getChildAt(0) != kept);
        seen(3);
        // Hidden, the banner refreshes at the default rate of 0.2: with this seed the first eleven
        // rounds skip, each posting the next, and the twelfth refreshes.
        container.setVisibility(View.INVISIBLE);
        ((Random) ReflectionHelpers.getStaticField(ViewEventInfo.class, "random")).setSeed(0);
        advance(12 * 30000);
        waitFor(() -> server.fetchRequests().size() == fetches + 4);
        ad.destroy();
        advance(90000);

        // No refresh when the server allows none. (This load also lets any stray fetch arrive.)
        String upId = "rule_banner_no_limit";
        server.setReply(upId, bannerReply("\"carouselLimit\": 3", "\"carouselLimit\": 0"));
        shown(host.get(), new BannerAd(), upId);
        advance(90000);
        shown(host.get(), new BannerAd(), upId);
        assertEquals(fetches + 6, server.fetchRequests().size());
    }

    @Test
    public void loadFailuresReachTheLoadListenerAndAShowWithoutAdFailsToRender() throws Exception {
        BannerAd ad = new BannerAd();
        BannerAd.BannerLoadListener load = recorder(BannerAd.BannerLoadListener.class);
        ad.loadAd("rule_banner_unknown", load);
        waitFor(() -> !calls.isEmpty());
        // An ad whose image cannot be downloaded.
        server.setReply("rule_banner_no_image", bannerReply("banner.png", "rule_banner_missing.png"));
        ad.loadAd("rule_banner_no_image", load);
        waitFor(() -> calls.size() == 2);
        assertEquals(asList("onAdLoadFailed " + StubAdServer.UNKNOWN_UPID_CODE,
                "onAdLoadFailed " + SdkError.ERROR_3000.code), calls);
        // Destroyed while its image downloads: nothing of that load reaches the listener.
        try (HeldDownload held = new HeldDownload()) {
            server.setReply("rule_banner_held", bannerReply("{base}/assets/banner.png", held.url));
            ad.loadAd("rule_banner_held", load);
            held.asked();
            ad.destroy();
        }
        assertEquals(2, calls.size());

        calls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        ad.showAd(activity, container, listener);
        advance(1000);
        assertEquals(asList("onRenderFail " + SdkError.ERROR_3001.code), calls);
        assertEquals(0, container.getChildCount());
    }
}

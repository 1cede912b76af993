package ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;
import com.xiaomi.analytics.Tracker;

import host.HostTest;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class BannerAdTest extends HostTest {
    private final BannerAd.BannerInteractionListener listener = new BannerAd.BannerInteractionListener() {
        public void onAdClick() { calls.add("click"); }
        public void onAdShow() { calls.add("show"); }
        public void onAdDismiss() { calls.add("dismiss"); }
        public void onRenderSuccess() { calls.add("render"); }
        public void onRenderFail(int code, String msg) { calls.add("fail " + code); }
    };

    /** The monitor times the sight by the wall clock and looks every 100 ms of the looper's. */
    private void seen(int shows) throws Exception {
        waitFor(() -> {
            advance(100);
            return Collections.frequency(calls, "show") == shows;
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
        ad.loadAd("YOUR_BANNER_POS_ID", new BannerAd.BannerLoadListener() {
            public void onBannerAdLoadSuccess() { calls.add("loaded"); }
            public void onAdLoadFailed(int code, String msg) { calls.add("load failed " + code); }
        });
        waitFor(() -> calls.contains("loaded"));

        // Shown by the server's template (bannerA: summary beside an image flipper), seen 0.5 s.
        ad.showAd(activity, container, listener);
        waitFor(() -> container.getChildCount() == 1);
        View banner = container.getChildAt(0);
        assertEquals("A stand-in banner ad",
                ((TextView) banner.findViewById(R.id.mimo_banner_view_summary)).getText().toString());
        seen(1);
        assertEquals("[loaded, show, render]", calls.toString());

        banner.performClick();
        assertTrue(calls.contains("click"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent landing = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/assets/landing.html", landing.getStringExtra("url"));

        // Every 30 s (refreshInterval) a new banner takes its place, 3 times (carouselLimit).
        for (int i = 1; i <= 3; i++) {
            int n = fetches + 1 + i;
            View old = container.getChildAt(0);
            advance(30000);
            waitFor(() -> server.fetchRequests().size() == n && container.getChildAt(0) != old);
            seen(1 + i);
        }
        advance(90000);
        assertEquals(fetches + 4, server.fetchRequests().size());

        container.getChildAt(0).findViewById(R.id.mimo_banner_view_close).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(calls.contains("dismiss"));
        waitFor(() -> Tracker.TRACKED.toString().matches("(?s).*e=VIEW.*e=CLICK.*e=CLOSE.*"));

        // Shown again, destroy takes it away.
        ad.showAd(activity, container, listener);
        waitFor(() -> container.getChildCount() == 1);
        ad.destroy();
        assertEquals(0, container.getChildCount());
    }
}

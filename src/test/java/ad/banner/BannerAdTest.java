package ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.R;

import host.HostTest;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        assertTrue(calls.contains("onAdDismiss"));
        waitFor(() -> tracked(upId, "CLOSE"));

        // Shown again, destroy takes it away.
        ad.showAd(activity, container, listener);
        waitFor(() -> container.getChildCount() == 1);
        ad.destroy();
        assertEquals(0, container.getChildCount());
    }
}

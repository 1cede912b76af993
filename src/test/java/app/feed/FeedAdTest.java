package app.feed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.feed.impl.FeedAdImpl;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.R;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FeedAdTest extends HostTest {

    @Test
    public void feedLoadsCachedShowsPlaysFollowsActivityAndCloses() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        FeedAdImpl ad = new FeedAdImpl();
        ad.load("stub_feed", recorder(FeedAd.FeedLoadListener.class));
        waitFor(() -> calls.size() >= 2);
        assertEquals(asList("onAdRequestSuccess", "onAdResourceCached"), calls);
        assertTrue(server.requests().containsAll(asList("GET /assets/feed_cover.png", "GET /assets/feed_video.mp4")));

        View view = ad.getView();
        container.addView(view);
        ad.show(activity, container, recorder(FeedAd.FeedInteractionListener.class));
        showWindow(activity);
        waitFor(() -> {
            advance(100);
            return calls.contains("onAdShow") && calls.contains("onVideoStart");
        });
        waitFor(() -> tracked("stub_feed", "VIEW"));

        host.pause();
        assertEquals("onVideoPause", calls.get(calls.size() - 1));
        host.resume();
        assertEquals("onVideoResume", calls.get(calls.size() - 1));

        view.performClick();
        assertEquals("onAdClick", calls.get(calls.size() - 1));
        waitFor(() -> tracked("stub_feed", "CLICK"));
        assertLandingOpened();

        view.findViewById(R.id.mimo_feed_close).performClick();
        assertEquals("onAdClosed", calls.get(calls.size() - 1));
        assertEquals(0, container.getChildCount());
        waitFor(() -> tracked("stub_feed", "CLOSE"));
    }
}

package app.feed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.feed.impl.FeedAdImpl;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FeedAdTest extends HostTest {

    @Test
    public void feedLoadsCachedShowsPlaysFollowsActivityAndCloses() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        FeedAdImpl ad = new FeedAdImpl();
        ad.load("stub_feed", new FeedAd.FeedLoadListener() {
            public void onAdRequestSuccess() { calls.add("requested"); }
            public void onAdResourceCached() { calls.add("cached"); }
            public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
        });
        waitFor(() -> calls.size() >= 2);
        assertEquals(asList("requested", "cached"), calls);
        assertTrue(server.requests().containsAll(asList("GET /assets/feed_cover.png", "GET /assets/feed_video.mp4")));

        View view = ad.getView();
        container.addView(view);
        ad.show(activity, container, new FeedAd.FeedInteractionListener() {
            public void onAdShow() { calls.add("show"); }
            public void onAdClick() { calls.add("click"); }
            public void onAdClosed() { calls.add("closed"); }
            public void onRenderFail(int code, String msg) { calls.add("renderFail " + code); }
            public void onVideoStart() { calls.add("videoStart"); }
            public void onVideoPause() { calls.add("videoPause"); }
            public void onVideoResume() { calls.add("videoResume"); }
        });
        showWindow(activity);
        waitFor(() -> {
            advance(100);
            return calls.contains("show") && calls.contains("videoStart");
        });
        waitFor(() -> tracked("stub_feed", "VIEW"));

        host.pause();
        assertEquals("videoPause", calls.get(calls.size() - 1));
        host.resume();
        assertEquals("videoResume", calls.get(calls.size() - 1));

        view.performClick();
        assertEquals("click", calls.get(calls.size() - 1));
        waitFor(() -> tracked("stub_feed", "CLICK"));
        Intent[] landing = new Intent[1];
        waitFor(() -> (landing[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), landing[0].getComponent().getClassName());
        assertEquals(server.baseUrl() + "/assets/landing.html", landing[0].getStringExtra("url"));

        view.findViewById(R.id.mimo_feed_close).performClick();
        assertEquals("closed", calls.get(calls.size() - 1));
        assertEquals(0, container.getChildCount());
        waitFor(() -> tracked("stub_feed", "CLOSE"));
    }
}

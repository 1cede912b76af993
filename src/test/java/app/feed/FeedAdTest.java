/*
 * Runs FeedAdImpl from load to close. Loading fetches the cover image and the video before
 * onAdResourceCached. Showing starts playback and view tracking, pausing and resuming the host
 * activity pauses and resumes the video, and the close button removes the view. A second test
 * checks that only the ad's own activity drives its video, and that a closed ad stops following
 * it. A third checks that an unknown placement, or a video URL the server cannot serve, fails the
 * load.
 */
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

import stubs.adserver.StubAdServer;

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
        // Both assets have been requested from the server by the time the resources are reported
        // cached.
        assertTrue(server.requests().containsAll(asList("GET /assets/feed_cover.png", "GET /assets/feed_video.mp4")));

        View view = ad.getView();
        container.addView(view);
        ad.show(activity, container, recorder(FeedAd.FeedInteractionListener.class));
        // The window is made visible for the impression logic, and the loop keeps moving the
        // looper clock so that the timed show and playback callbacks fall due.
        showWindow(activity);
        waitFor(() -> {
            advance(100);
            return calls.contains("onAdShow") && calls.contains("onVideoStart");
        });
        waitFor(() -> tracked("stub_feed", "VIEW"));

        host.pause();
        // Pausing the activity pauses the video straight away, without the looper being run, so
        // the last recorded call is checked at once.
        assertEquals("onVideoPause", calls.get(calls.size() - 1));
        host.resume();
        assertEquals("onVideoResume", calls.get(calls.size() - 1));

        view.performClick();
        assertEquals("onAdClick", calls.get(calls.size() - 1));
        waitFor(() -> tracked("stub_feed", "CLICK"));
        assertLandingOpened();

        view.findViewById(R.id.mimo_feed_close).performClick();
        assertEquals("onAdClosed", calls.get(calls.size() - 1));
        // Closing takes the ad view out of the container.
        assertEquals(0, container.getChildCount());
        waitFor(() -> tracked("stub_feed", "CLOSE"));
    }

    @Test
    public void feedFollowsOnlyItsOwnActivityAndNoLongerOnceClosed() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        host.get().setContentView(container);
        FeedAdImpl ad = new FeedAdImpl();
        ad.load("stub_feed", recorder(FeedAd.FeedLoadListener.class));
        waitFor(() -> calls.contains("onAdResourceCached"));
        View view = ad.getView();
        container.addView(view);
        ad.show(host.get(), container, recorder(FeedAd.FeedInteractionListener.class));
        waitFor(() -> calls.contains("onVideoStart"));

        Robolectric.buildActivity(Activity.class).setup().pause();
        // Pausing an unrelated activity leaves the video alone: the last call is still
        // onVideoStart.
        assertEquals("onVideoStart", calls.get(calls.size() - 1));
        host.pause();
        assertEquals("onVideoPause", calls.get(calls.size() - 1));
        view.findViewById(R.id.mimo_feed_close).performClick();
        host.resume();
        // After close, resuming the host does not resume the video, so onAdClosed stays the last
        // call.
        assertEquals("onAdClosed", calls.get(calls.size() - 1));
    }

    @Test
    public void feedLoadFailsOnAServerErrorOrAVideoThatCannotBeFetched() throws Exception {
        // The reply itself succeeds, but its video URL names an asset the server does not have, so
        // caching fails after onAdRequestSuccess.
        server.setReply("rule_feed_missing", "{status:0,adInfos:[{id:1701,upId:'rule_feed_missing',materialType:3,"
                + "assets:[{url:'{base}/assets/feed_cover.png'}],videoUrl:'{base}/assets/rule_feed_none.mp4'}]}");
        FeedAd.FeedLoadListener listener = recorder(FeedAd.FeedLoadListener.class);
        new FeedAdImpl().load("rule_feed_unknown", listener);
        waitFor(() -> calls.size() == 1);
        new FeedAdImpl().load("rule_feed_missing", listener);
        // One listener serves both loads: the first adds one entry, the second adds two.
        waitFor(() -> calls.size() == 3);
        // Waits for the background pool to go idle, so any further callback would be recorded
        // before the assertion.
        settle();
        assertEquals(asList("onAdLoadFailed " + StubAdServer.UNKNOWN_UPID_CODE, "onAdRequestSuccess",
                "onAdLoadFailed 3000"), calls);
    }
}

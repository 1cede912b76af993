/*
 * Drives InterstitialAd through its public facade against the stub ad server from HostTest. Every
 * listener call is recorded in calls, and the looper clock is moved with advance to reach timed
 * steps. loadAndShow is the shared path for each test: it loads, waits for success, shows, and
 * takes the popup Robolectric saw last. The tests cover the image popup's delayed close and click,
 * the video popup's mute, skip, natural end and end page, and the failure codes. They also cover
 * loads cut off by a new load or a destroy, and the layout chosen for an unknown template.
 */
package ad.interstitial;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.sdk.config.SdkError;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

import host.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.adserver.StubAdServer;


public class InterstitialAdTest extends HostTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Loads the placement through the facade and shows it; returns the popup. */
    private PopupWindow loadAndShow(InterstitialAd ad, String upId) throws Exception {
        ad.loadAd(upId, recorder(InterstitialAd.InterstitialAdLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        // Request success is checked only after load success, because it is reported first.
        assertTrue(calls.contains("onAdRequestSuccess"));
        ad.show(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        waitFor(() -> calls.contains("onAdShow"));
        // The ad hands out no popup, so the latest one recorded on the application's shadow is
        // taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void imagePopupShowsCloseAfterTwoSecondsAndClickOpensLanding() throws Exception {
        String upId = "YOUR_INTERSTITIAL_POS_ID";
        InterstitialAd ad = new InterstitialAd();
        PopupWindow popup = loadAndShow(ad, upId);
        // Another activity of the host's class ends: the popup stays.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        View close = content.findViewById(R.id.mimo_interstitial_close_img);
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals("Stub Brand", ((TextView) content.findViewById(R.id.mimo_interstitial_brand)).getText().toString());
        // The close image stays invisible until 2000 ms of looper time pass, so advancing exactly
        // 2000 ms makes it visible.
        advance(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(popup.isShowing());
        assertTrue(calls.contains("onAdClosed"));
        // Tracking is reported asynchronously to the stub server, so it is polled rather than
        // asserted at once.
        waitFor(() -> tracked(upId, "CLOSE"));

        // Shown again, a click on the ad opens its landing page and closes it.
        ad.show(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.mimo_interstitial_ad_image_layout).performClick();
        assertTrue(calls.contains("onAdClick"));
        assertFalse(popup.isShowing());
        waitFor(() -> tracked(upId, "CLICK"));
        assertLandingOpened();
        ad.destroy();
    }

    @Test
    public void videoPopupMutesSkipsAfterFiveSecondsToEndPageClosesAndDestroys() throws Exception {
        InterstitialAd ad = new InterstitialAd();
        PopupWindow popup = loadAndShow(ad, "stub_interstitial_video");
        View content = popup.getContentView();
        waitFor(() -> calls.contains("onVideoStart"));
        View volume = content.findViewById(R.id.mimo_interstitial_iv_volume_button);
        // The test compares against the starting state rather than a fixed value, so it holds
        // whatever the default sound setting is.
        boolean soundOn = volume.isSelected();
        volume.performClick();
        assertEquals(!soundOn, volume.isSelected());

        TextView countDown = content.findViewById(R.id.mimo_interstitial_tv_count_down);
        advance(1000);
        // At 1 s the count-down click does nothing, so onVideoEnd is still absent.
        countDown.performClick();
        assertFalse(calls.contains("onVideoEnd"));
        // Adding 4600 ms brings the total to 5.6 s, just past the five-second point. From then on,
        // the label holds the skip text and a click ends the video.
        advance(4600);
        assertTrue(countDown.getText().toString().contains("跳过"));
        countDown.performClick();
        assertTrue(calls.contains("onVideoEnd"));
        waitFor(() -> tracked("stub_interstitial_video", "SKIP"));
        View endPage = content.findViewById(R.id.mimo_intersitital_end_page_container);
        assertEquals(View.VISIBLE, endPage.getVisibility());
        assertEquals("Stub Brand", ((TextView) endPage.findViewById(R.id.mimo_interstitial_title)).getText().toString());

        endPage.findViewById(R.id.mimo_interstitial_close_img).performClick();
        assertFalse(popup.isShowing());
        assertTrue(calls.contains("onAdClosed"));

        // Shown again, destroy takes the playing popup down and releases its player.
        calls.clear();
        ad.show(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        waitFor(() -> calls.contains("onVideoStart"));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        InterstitialVideoView video = popup.getContentView().findViewById(R.id.mimo_interstitial_videoview);
        assertTrue(video.getTextureVideoView().isPlaying());
        ad.destroy();
        assertFalse(popup.isShowing());
        assertFalse(video.getTextureVideoView().isPlaying());
        assertTrue(calls.contains("onAdClosed"));
    }

    @Test
    public void videoPlayedToItsEndShowsEndPageWithoutSkipAndItsClickKeepsThePopup() throws Exception {
        String upId = "stub_interstitial_video";
        InterstitialAd ad = new InterstitialAd();
        PopupWindow popup = loadAndShow(ad, upId);
        waitFor(() -> calls.contains("onVideoStart"));
        // With 6.5 s of clock and no click, the stub video plays out. VIDEO_FINISH is tracked, and
        // SKIP must not be.
        advance(6500);
        waitFor(() -> tracked(upId, "VIDEO_FINISH"));
        assertTrue(calls.contains("onVideoEnd"));
        assertFalse(tracked(upId, "SKIP"));
        View endPage = popup.getContentView().findViewById(R.id.mimo_intersitital_end_page_container);
        assertEquals(View.VISIBLE, endPage.getVisibility());

        // A click on the end page opens the landing page; unlike an image popup, it stays open.
        endPage.performClick();
        assertTrue(calls.contains("onAdClick"));
        assertTrue(popup.isShowing());
        waitFor(() -> tracked(upId, "CLICK"));
        assertLandingOpened();
        ad.destroy();
    }

    @Test
    public void failuresReachTheListenersAndAnUnknownTemplateGetsTheHorizontalLayout() throws Exception {
        InterstitialAd ad = new InterstitialAd();
        // Shown before any load: a render failure, on which the game loads again.
        ad.show(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        assertEquals(asList("onRenderFail " + SdkError.ERROR_3001.code), calls);

        calls.clear();
        InterstitialAd.InterstitialAdLoadListener coded = recorder(InterstitialAd.InterstitialAdLoadListener.class);
        ad.loadAd("rule_interstitial_unknown", coded);
        // An unknown placement fails at the request itself, so only one call arrives, carrying the
        // stub's UNKNOWN_UPID_CODE.
        waitFor(() -> calls.size() == 1);
        String reply = dataReply("YOUR_INTERSTITIAL_POS_ID");
        server.setReply("rule_interstitial_no_image", reply.replace("interstitial.png", "rule_interstitial_missing.png"));
        ad.loadAd("rule_interstitial_no_image", coded);
        // A missing image fails after the request succeeds, so two calls arrive:
        // onAdRequestSuccess, then onAdLoadFailed with ERROR_3000.
        waitFor(() -> calls.size() == 3);
        assertEquals(asList("onAdLoadFailed " + StubAdServer.UNKNOWN_UPID_CODE, "onAdRequestSuccess",
                "onAdLoadFailed " + SdkError.ERROR_3000.code), calls);
        // A video ad whose icon cannot be downloaded fails as well.
        server.setReply("rule_interstitial_no_icon", dataReply("stub_interstitial_video")
                .replace("interstitial_video_icon.png", "rule_interstitial_missing_icon.png"));
        ad.loadAd("rule_interstitial_no_icon", coded);
        // The icon failure also adds two calls, a request success and then the failure, so the
        // failure sits at index 4.
        waitFor(() -> calls.size() == 5);
        assertEquals("onAdLoadFailed " + SdkError.ERROR_3000.code, calls.get(4));

        // Loaded again while its image downloads, the new ad loads; destroyed while that image
        // downloads, the ad hears nothing of it.
        calls.clear();
        InterstitialAd second = new InterstitialAd();
        try (HeldDownload held = new HeldDownload()) {
            server.setReply("rule_interstitial_held", reply.replace("{base}/assets/interstitial.png", held.url));
            second.loadAd("rule_interstitial_held", coded);
            held.asked();
            // The new load starts while the held image download of the previous load is still
            // waiting.
            second.loadAd("YOUR_INTERSTITIAL_POS_ID", coded);
            waitFor(() -> calls.contains("onAdLoadSuccess"));
        }
        try (HeldDownload held = new HeldDownload()) {
            server.setReply("rule_interstitial_held", reply.replace("{base}/assets/interstitial.png", held.url));
            second.loadAd("rule_interstitial_held", coded);
            held.asked();
            second.destroy();
        }
        // The expected list breaks down into four calls. The first held load's request comes
        // first, then the normal load's request and its load success. Last comes the second held
        // load's request. Neither held load reports a load result.
        assertEquals(asList("onAdRequestSuccess", "onAdRequestSuccess", "onAdLoadSuccess", "onAdRequestSuccess"), calls);

        calls.clear();
        // Renaming the template to one the ad does not know should make it fall back to the
        // horizontal layout. The image width checked below shows this.
        server.setReply("rule_interstitial_odd_template", reply.replace("screenVerticalA", "rule_unknown"));
        View content = loadAndShow(ad, "rule_interstitial_odd_template").getContentView();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.mimo_interstitial_horizontal_width),
                content.findViewById(R.id.mimo_interstitial_ad_image_layout).getLayoutParams().width);
        // advance(0) runs the looper tasks already due, without moving the clock, before the brand
        // text is read.
        advance(0);
        assertEquals("Stub Brand", ((TextView) content.findViewById(R.id.mimo_interstitial_brand)).getText().toString());
        ad.destroy();
    }
}

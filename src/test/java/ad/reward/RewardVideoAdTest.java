/*
 * Loads reward ads from the stub server, shows them from a plain host activity and steps the clock
 * with advance. The checks cover the countdown, the mute button and which of onReward,
 * onVideoComplete, onPicAdEnd, onAdDismissed and onAdFailed reach the recorded listeners. A show
 * starts the reward activity on the host, and the test builds that activity from the recorded
 * intent, so every ad must be loaded before it is shown. A picture ad uses a per-upId server
 * reply, and a ShadowMediaPlayer exception on the cached video path makes playback fail.
 */
package ad.reward;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ad.resource.AdResourceCache;

import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;

import host.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import stubs.adserver.StubAdServer;


public class RewardVideoAdTest extends HostTest {

    @Test
    public void loadCachesIconAndVideoThenPlaysAndRewardsOnCompletion() throws Exception {
        RewardVideoAd ad = new RewardVideoAd();
        ad.loadAd("YOUR_REWARD_POS_ID", recorder(RewardVideoAd.RewardVideoLoadListener.class));
        // The load succeeds only once the assets are fetched; both then resolve to non-empty
        // cached paths.
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        assertTrue(calls.contains("onAdRequestSuccess"));
        AdResourceCache cache = AdResourceCache.getInstance();
        assertFalse(cache.resolveUrl(server.baseUrl() + "/assets/reward_icon.png").isEmpty());
        assertFalse(cache.resolveUrl(server.baseUrl() + "/assets/reward_video.mp4").isEmpty());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(host, recorder(RewardVideoAd.RewardVideoInteractionListener.class));
        // Robolectric records the start instead of launching, so the page is built from this
        // intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardVideoAdActivity> page = Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
        waitFor(() -> calls.contains("onVideoStart"));
        assertTrue(calls.contains("onAdPresent"));
        TextView countDown = page.get().findViewById(R.id.mimo_reward_tv_count_down);
        advance(1000);
        // One second in, the countdown text reads five seconds.
        assertEquals("5秒", countDown.getText().toString());
        View volume = page.get().findViewById(R.id.mimo_reward_iv_volume_button);
        // The button starts selected, and a click clears it.
        assertTrue(volume.isSelected());
        volume.performClick();
        assertFalse(volume.isSelected());
        // Nothing is rewarded before the end.
        assertFalse(calls.contains("onReward"));

        advance(5500);
        assertTrue(calls.contains("onVideoComplete"));
        // Advancing past the end rewards exactly once.
        assertEquals(1, calls.stream().filter("onReward"::equals).count());
        page.pause().stop().destroy();
        // Tearing the page down dismisses the ad.
        assertTrue(calls.contains("onAdDismissed"));
    }

    /**
     * Returns the controller so callers can pause, stop and destroy the page or check whether it
     * is finishing.
     */
    private ActivityController<RewardVideoAdActivity> show(RewardVideoAd ad) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(host, recorder(RewardVideoAd.RewardVideoInteractionListener.class));
        return Robolectric.buildActivity(RewardVideoAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void rewardOnlyForAPictureShownToItsEndNeverForAClosedOrFailedPage() throws Exception {
        // This reply has an image asset and no videoUrl; the hidden volume button then shows the
        // page treats it as a picture.
        server.setReply("rule_reward_pic", "{status:0,adInfos:[{id:1401,upId:'rule_reward_pic',materialType:1,"
                + "landingPageUrl:'{base}/assets/landing.html',assets:[{url:'{base}/assets/reward_cover.png'}],"
                + "iconUrl:'{base}/assets/reward_icon.png'}]}");
        RewardVideoAd picture = new RewardVideoAd();
        picture.loadAd("rule_reward_pic", recorder(RewardVideoAd.RewardVideoLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        ActivityController<RewardVideoAdActivity> page = show(picture);
        assertEquals(View.GONE, page.get().findViewById(R.id.mimo_reward_iv_volume_button).getVisibility());
        advance(3000);
        // Closed at three seconds, before the picture's time ends.
        page.pause().stop().destroy();
        // Five more seconds pass to catch a late reward; none comes.
        advance(5000);
        assertTrue(calls.contains("onAdDismissed"));
        assertFalse(calls.contains("onReward"));

        // calls is not cleared, so a single onReward below also proves the closed page gave none.
        show(picture);
        advance(6000);
        assertTrue(calls.contains("onPicAdEnd"));
        assertEquals(1, calls.stream().filter("onReward"::equals).count());
        assertFalse(calls.contains("onVideoComplete"));

        // A video the player cannot open fails the page before it is presented.
        calls.clear();
        RewardVideoAd video = new RewardVideoAd();
        video.loadAd("YOUR_REWARD_POS_ID", recorder(RewardVideoAd.RewardVideoLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        String path = AdResourceCache.getInstance().resolveUrl(server.baseUrl() + "/assets/reward_video.mp4");
        // The shadow player throws when opening the path resolveUrl gives for the video, which is
        // the cached file the page plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        page = show(video);
        advance(7000);
        // The page finishes itself and reports onAdFailed without ever presenting or rewarding.
        assertTrue(page.get().isFinishing());
        assertTrue(calls.contains("onAdFailed"));
        assertFalse(calls.contains("onAdPresent") || calls.contains("onReward"));
    }

    @Test
    public void loadFailsOnAServerErrorOrAnAssetThatCannotBeFetched() throws Exception {
        // videoUrl names an asset the server lacks, so this load fails while fetching the assets.
        server.setReply("rule_reward_missing", "{status:0,adInfos:[{id:1402,upId:'rule_reward_missing',materialType:3,"
                + "assets:[{url:'{base}/assets/reward_cover.png'}],videoUrl:'{base}/assets/rule_reward_none.mp4'}]}");
        String[] upIds = {"rule_reward_unknown", "rule_reward_missing"};
        for (int i = 0; i < upIds.length; i++) {
            new RewardVideoAd().loadAd(upIds[i], recorder(RewardVideoAd.RewardVideoLoadListener.class));
            int answers = i + 1;
            // onAdRequestSuccess is not a final answer: the second placement reports it before
            // failing, so the wait counts only the other calls.
            waitFor(() -> calls.stream().filter(call -> !call.equals("onAdRequestSuccess")).count() == answers);
        }
        // settle and a further second let any late callback arrive; calls must still hold exactly
        // these three.
        settle();
        advance(1000);
        assertEquals(asList("onAdLoadFailed " + StubAdServer.UNKNOWN_UPID_CODE, "onAdRequestSuccess",
                "onAdLoadFailed 3000"), calls);
    }
}

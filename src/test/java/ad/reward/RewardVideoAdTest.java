package ad.reward;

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


public class RewardVideoAdTest extends HostTest {

    @Test
    public void loadCachesIconAndVideoThenPlaysAndRewardsOnCompletion() throws Exception {
        RewardVideoAd ad = new RewardVideoAd();
        ad.loadAd("YOUR_REWARD_POS_ID", recorder(RewardVideoAd.RewardVideoLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        assertTrue(calls.contains("onAdRequestSuccess"));
        AdResourceCache cache = AdResourceCache.getInstance();
        assertFalse(cache.resolveUrl(server.baseUrl() + "/assets/reward_icon.png").isEmpty());
        assertFalse(cache.resolveUrl(server.baseUrl() + "/assets/reward_video.mp4").isEmpty());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(host, recorder(RewardVideoAd.RewardVideoInteractionListener.class));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardVideoAdActivity> page = Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
        waitFor(() -> calls.contains("onVideoStart"));
        assertTrue(calls.contains("onAdPresent"));
        TextView countDown = page.get().findViewById(R.id.mimo_reward_tv_count_down);
        advance(1000);
        assertEquals("5秒", countDown.getText().toString());
        View volume = page.get().findViewById(R.id.mimo_reward_iv_volume_button);
        assertTrue(volume.isSelected());
        volume.performClick();
        assertFalse(volume.isSelected());
        assertFalse(calls.contains("onReward"));

        advance(5500);
        assertTrue(calls.contains("onVideoComplete"));
        assertEquals(1, calls.stream().filter("onReward"::equals).count());
        page.pause().stop().destroy();
        assertTrue(calls.contains("onAdDismissed"));
    }
}

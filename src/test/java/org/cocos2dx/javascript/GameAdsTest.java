package org.cocos2dx.javascript;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import app.ad.template.TemplateJsBridge;

import com.advance.kbjsby.mi.R;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class GameAdsTest extends GameTest {
    @Test
    public void bannerPreloadsHiddenShowsHidesAndReloadsThirtySecondsAfterItsClose() throws Exception {
        start();
        ViewGroup banner = AppActivity.mExpressContainer;
        waitFor(() -> banner.getChildCount() > 0);
        // Preloading the banner clears the first-init flag, and the loaded ad stays hidden until
        // ShowBanner is called.
        assertFalse(AppActivity.IsFirstInit);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AppActivity.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppActivity.HideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AppActivity.ShowBanner();
        // The close button can only be clicked once the shown banner has rendered it.
        waitFor(() -> banner.findViewById(R.id.mimo_banner_view_close).isShown());

        banner.findViewById(R.id.mimo_banner_view_close).performClick();
        // Closing removes the ad view, so the ShowBanner below has nothing to show and the
        // container stays invisible.
        assertEquals(0, banner.getChildCount());
        AppActivity.HideBanner();
        AppActivity.ShowBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // The delay is timed from the close: 29 s after it the banner is still barred, and the
        // 30th second lets a new one load and show.
        advance(29000);
        assertFalse(AppActivity.IsBannerCouldShow);
        advance(1000);
        waitFor(() -> banner.getChildCount() > 0);
        AppActivity.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOncePerThirtySecondsAndItsCloseLoadsTheNext() throws Exception {
        start();
        // The first load must finish before any show; counting the load message in the log is how
        // the test waits for it.
        waitFor(() -> logged("插屏请求成功") == 1);
        AppActivity.ShowInterstitial();
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The interstitial is closed 2 s after it shows, and the later shows are timed from this
        // close: barred 29 s after it (31 s after the show), allowed at 30 s.
        advance(2000);
        popup.getContentView().findViewById(R.id.mimo_interstitial_close_img).performClick();
        assertFalse(popup.isShowing());
        // Closing starts the next load, which logs the load message a second time.
        waitFor(() -> logged("插屏请求成功") == 2);
        AppActivity.ShowInterstitial();
        assertFalse(popup.isShowing());
        advance(29000);
        AppActivity.ShowInterstitial();
        assertFalse(popup.isShowing());
        advance(1000);
        AppActivity.ShowInterstitial();
        // The allowed show is read from the latest popup window, not from the first one held
        // above.
        assertTrue(shadowOf(game.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void rewardVideoUnlocksThroughTheScriptByTypeAndTheNextLoads() throws Exception {
        start();
        // Type 1 runs first, then type 0, and each shown ad is followed by a fresh load, so loads
        // is 2 - 1 = 1 on the first pass and 2 - 0 = 2 on the second.
        for (int type = 1; type >= 0; type--) {
            int loads = 2 - type;
            waitFor(() -> logged("rewardVideoAd onAdLoadSuccess") == loads);
            // Cleared so that the list holds only the script this show produces.
            Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
            AppActivity.ShowRewardVideo(type);
            // The show starts the SDK's reward activity by intent; Robolectric does not launch it,
            // so the test builds the activity from that intent.
            Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
            assertEquals(RewardVideoAdActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<RewardVideoAdActivity> page =
                    Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
            // After 6 s of play exactly one script reaches the game: uiFucker.videoSuccess for
            // type 1, trashFucker.videoSuccess for type 0.
            advance(6000);
            waitFor(() -> !Cocos2dxJavascriptJavaBridge.EVALUATED.isEmpty());
            assertEquals(singletonList((type == 1 ? "uiFucker" : "trashFucker") + ".videoSuccess(\"解锁成功\")"),
                    Cocos2dxJavascriptJavaBridge.EVALUATED);
            // Once both pages are destroyed, a third load is expected.
            page.pause().stop().destroy();
        }
        waitFor(() -> logged("rewardVideoAd onAdLoadSuccess") == 3);
    }

    @Test
    public void rewardVideoThatCannotPlayUnlocksNothingAndLoadsAFreshAd() throws Exception {
        start();
        waitFor(() -> logged("rewardVideoAd onAdLoadSuccess") == 1);
        // With no media info for any source the player cannot play, and the reward activity is
        // expected to be finishing right after setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
        AppActivity.ShowRewardVideo(1);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        RewardVideoAdActivity page = Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
        // A fresh ad still loads, and even 6 s later no unlock script has been sent.
        waitFor(() -> logged("rewardVideoAd onAdLoadSuccess") == 2);
        advance(6000);
        assertTrue(Cocos2dxJavascriptJavaBridge.EVALUATED.isEmpty());
    }

    @Test
    public void templateShowsAgainAfterHideAndItsPageReachesTheGame() throws Exception {
        start();
        ViewGroup template = AppActivity.mTemplateContainer;
        // Each LoadTemplateAd call shows a new view: after the hide, the second load replaces the
        // first child and makes the container visible again, with onAdShow logged once per show.
        AppActivity.LoadTemplateAd();
        waitFor(() -> template.getChildCount() > 0);
        View first = template.getChildAt(0);
        AppActivity.HideTemplateAd();
        assertEquals(View.INVISIBLE, template.getVisibility());
        AppActivity.LoadTemplateAd();
        waitFor(() -> template.getChildCount() > 0 && template.getChildAt(0) != first);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals(2, logged("TemplateAd onAdShow"));

        // The ad's WebView is the first child of the container's first child; calling its
        // JSHandler interface's click and close directly stands in for the page's script.
        WebView page = (WebView) ((ViewGroup) template.getChildAt(0)).getChildAt(0);
        TemplateJsBridge jsHandler = (TemplateJsBridge) shadowOf(page).getJavascriptInterface("JSHandler");
        jsHandler.click();
        waitFor(() -> logged("TemplateAd onAdClick") == 1);
        jsHandler.close();
        waitFor(() -> logged("TemplateAd onAdDismissed") == 1);
        // Dismissal empties the container.
        assertEquals(0, template.getChildCount());
    }
}

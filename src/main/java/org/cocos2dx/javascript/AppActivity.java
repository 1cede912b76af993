/*
 * Lays the ad layout over the engine's frame and fills the static ad objects, containers and
 * listeners, then starts the splash and preloads the banner, interstitial and reward ads. The game
 * script reaches everything through the public static methods. Loads and login call the SDK
 * straight from the caller's thread. Shows, hides, toasts and the agreement post a task to the UI
 * thread through app. Every static method reads app or the ad fields that onCreate sets, so
 * onCreate must have run before any of them is called.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.advance.kbjsby.mi.R;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.TemplateAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the ad containers lie over the engine's frame, and the game script reaches
 * the ads, the agreement and the toasts through the public statics.
 */
public class AppActivity extends Cocos2dxActivity {
    public static String TAG = "mifucker";
    /** Debug toasts (ShowToast) show only while this is on; off in release, like the ad SDK's debug. */
    public static boolean DEBUG = false;

    public static AppActivity app;
    public static BannerAd bannerAd;
    public static InterstitialAd interstitialAd;
    public static RewardVideoAd rewardVideoAd;
    public static TemplateAd templateAd;
    public static FrameLayout mExpressContainer;
    public static FrameLayout mTemplateContainer;
    public static FrameLayout mSplashLayout;
    public static BannerAd.BannerInteractionListener mBannerInteractionListener;
    public static InterstitialAd.InterstitialAdInteractionListener mInterstitialAdInteractionListener;
    public static RewardVideoAd.RewardVideoInteractionListener mRewardVideoInteractionListener;
    public static TemplateAd.TemplateAdInteractionListener mTemplateAdInteractionListener;
    public static boolean IsBannerCouldShow = true;
    public static boolean IsInterstitialCouldShow = true;
    public static boolean IsFirstInit = true;
    /** 1 unlocks through uiFucker, any other value through trashFucker (RewardUnlockTask). */
    public static int unlockType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // Inflating against mFrameLayout without attaching gives the layout params that fit that
        // parent. The addView after it puts the layout after the engine's views, so it draws above
        // them.
        View layout = getLayoutInflater().inflate(R.layout.game_activity, mFrameLayout, false);
        mFrameLayout.addView(layout);
        mExpressContainer = layout.findViewById(R.id.game_express_container);
        mTemplateContainer = layout.findViewById(R.id.game_template_container);
        mSplashLayout = layout.findViewById(R.id.game_splash_layout);

        bannerAd = new BannerAd();
        interstitialAd = new InterstitialAd();
        rewardVideoAd = new RewardVideoAd();
        templateAd = new TemplateAd();
        mBannerInteractionListener = new BannerInteractionCallback();
        mInterstitialAdInteractionListener = new InterstitialInteractionCallback();
        mRewardVideoInteractionListener = new RewardVideoInteractionCallback();
        mTemplateAdInteractionListener = new TemplateInteractionCallback();

        // The splash ad is loaded and shown at once into the splash container, and SplashCallback
        // receives its events.
        new SplashAd().loadAndShow(layout.findViewById(R.id.game_splash_container),
                "YOUR_SPLASH_POS_ID", new SplashCallback());
        // Banner, interstitial and reward ads are loaded at start so a later Show call finds them
        // ready. The template ad is not loaded here; it loads only through LoadTemplateAd.
        LoadBanner();
        LoadInterstitial();
        LoadRewardAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ExitCallback ends the process when the game center answers 10001.
            MiCommplatform.getInstance().miAppExit(app, new ExitCallback());
            // Returning true consumes the back key, so the activity is not finished by default
            // handling. Whether the app ends is left to the exit callback.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 0 is UserAgreementTask's; once granted it runs again to agree and log in.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            UserAgree();
        }
    }

    public static void ShowToast(String message) {
        if (DEBUG) {
            ShowToastReal(message);
        }
    }

    /**
     * Posting a ToastTask lets this be called from any thread, since the toast is shown on the UI
     * thread. Unlike ShowToast, it ignores DEBUG.
     */
    public static void ShowToastReal(String message) {
        app.runOnUiThread(new ToastTask(message));
    }

    public static void LoadBanner() {
        // Loads go to the SDK directly without a UI-thread post; the result arrives later through
        // BannerLoadCallback.
        bannerAd.loadAd("YOUR_BANNER_POS_ID", new BannerLoadCallback());
    }

    public static void ShowBanner() {
        // Show and hide touch views, so they run as tasks on the UI thread instead of on the
        // calling thread.
        app.runOnUiThread(new BannerShowTask());
    }

    public static void HideBanner() {
        app.runOnUiThread(new BannerHideTask());
    }

    public static void LoadInterstitial() {
        interstitialAd.loadAd("YOUR_INTERSTITIAL_POS_ID", new InterstitialLoadCallback());
    }

    public static void ShowInterstitial() {
        app.runOnUiThread(new InterstitialShowTask());
    }

    public static void LoadRewardAd() {
        rewardVideoAd.loadAd("YOUR_REWARD_POS_ID", new RewardVideoLoadCallback());
    }

    public static void ShowRewardVideo(int type) {
        // The type is stored before the post so the unlock that follows the reward reads this
        // call's value. A second call before then replaces it.
        unlockType = type;
        app.runOnUiThread(new RewardVideoShowTask());
    }

    public static void LoadTemplateAd() {
        templateAd.load("YOUR_TEMPLATE_POS_ID", new TemplateLoadCallback());
    }

    public static void ShowTemplateAd() {
        app.runOnUiThread(new TemplateShowTask());
    }

    public static void HideTemplateAd() {
        app.runOnUiThread(new TemplateHideTask());
    }

    public static void UserAgree() {
        // The same task runs again from onRequestPermissionsResult once request 0 is granted.
        app.runOnUiThread(new UserAgreementTask());
    }

    public static void login() {
        // Login runs on the caller's thread; its outcome reaches LoginProcessCallback.
        MiCommplatform.getInstance().miLogin(app, new LoginProcessCallback());
    }
}

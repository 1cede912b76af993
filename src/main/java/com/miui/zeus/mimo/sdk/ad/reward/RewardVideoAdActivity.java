package com.miui.zeus.mimo.sdk.ad.reward;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import ad.reward.impl.RewardVideoCache;
import app.ad.reward.RewardControls;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.AdEventReporter;
import app.video.BaseVideoAdView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

/**
 * 激励视频广告页: plays the ad from the "key_baseadinfo" extra (its cached video, or its picture for
 * a picture ad) with RewardControls over it, and tells the listener that RewardVideoCache holds
 * for the ad's upId how it goes. The reward is given once, when the video or picture has run to
 * its end. A tap on the ad runs its click action.
 */
public class RewardVideoAdActivity extends Activity implements BaseVideoAdView.VideoAdListener, View.OnClickListener {
    private static final String TAG = "RewardVideoAdActivity";

    private BaseAdInfo adInfo;
    private RewardVideoAd.RewardVideoInteractionListener listener;
    private AdEventReporter<BaseAdInfo> reporter;
    private ActionHandler<BaseAdInfo> actionHandler;
    private RewardVideoView videoView;
    private boolean rewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = (BaseAdInfo) getIntent().getSerializableExtra("key_baseadinfo");
        if (adInfo == null) {
            Logger.error(TAG, "no ad to show");
            finish();
            return;
        }
        listener = RewardVideoCache.getInstance().getListener(adInfo.getUpId());
        reporter = new AdEventReporter<>(this, "mimosdk_adfeedback");
        actionHandler = new ActionHandler<>(this, reporter);
        try {
            videoView = new RewardVideoView(this);
            videoView.setBackgroundColor(Color.BLACK);
            setContentView(videoView);
            // The controls register themselves on the view, then this page does, both before the
            // ad is set so that they hear its first events.
            new RewardControls(this, videoView).inflateView(videoView);
            videoView.setOnVideoAdListener(this);
            videoView.setOnClickListener(this);
            videoView.setAdInfo(adInfo);
        } catch (Exception e) {
            Logger.error(TAG, "show failed", e);
            if (listener != null) {
                listener.onAdFailed(SdkError.ERROR_3001.message);
            }
            finish();
            return;
        }
        // A video that cannot be opened has already failed the page in setAdInfo.
        if (isFinishing()) {
            return;
        }
        reporter.report(AdEvent.VIEW, adInfo, null);
        if (listener != null) {
            listener.onAdPresent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resumeVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adInfo == null) {
            return;
        }
        if (videoView != null) {
            videoView.release();
        }
        actionHandler.destroy();
        reporter.report(AdEvent.CLOSE, adInfo, null);
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        actionHandler.handleClick(adInfo);
        reporter.report(AdEvent.CLICK, adInfo, null);
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onProgress(int position, int duration) {
    }

    @Override
    public void onVideoStart() {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onVideoBuffering() {
    }

    @Override
    public void onVideoPause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
    }

    /**
     * The video could not be played: the page closes without a reward.
     */
    @Override
    public void onVideoStop() {
        if (listener != null) {
            listener.onAdFailed("video play error");
        }
        finish();
    }

    @Override
    public void onVideoFinished() {
        if (listener != null) {
            if (adInfo.isVideoMaterial()) {
                listener.onVideoComplete();
            } else {
                listener.onPicAdEnd();
            }
            if (!rewarded) {
                rewarded = true;
                listener.onReward();
            }
        }
    }

    @Override
    public void onMuteChanged(boolean isMuted) {
    }

    @Override
    public void hideVolumeButton() {
    }

    /**
     * The page's media view: the video fills it, the picture of a picture ad lies over it.
     */
    static final class RewardVideoView extends BaseVideoAdView {
        private TextureVideoView textureVideoView;
        private ImageView backgroundImageView;

        RewardVideoView(Context context) {
            super(context);
        }

        @Override
        public void initView(Context context) {
            textureVideoView = new TextureVideoView(context);
            addView(textureVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backgroundImageView = new ImageView(context);
            addView(backgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public ImageView getBackgroundImageView() {
            return backgroundImageView;
        }

        @Override
        public TextureVideoView getTextureVideoView() {
            return textureVideoView;
        }
    }
}

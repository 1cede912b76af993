/*
 * Feed ad media view built from layout resources looked up by name. It starts the video as soon as
 * the player is prepared, hides the cover at that point and shows it again on completion. Start,
 * pause, resume and close are passed to one InteractionListener.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.sdk.Logger;
import app.sdk.network.AdRequest;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;

/**
 * Feed ad media: the cover image (the ad's cached primary asset) shows until the cached video
 * starts and again once it ends; the close control dismisses the ad.
 */
public class FeedVideoView extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private TextureVideoView videoView;
    private ImageView coverView;
    private InteractionListener listener;
    /**
     * Set only when pause stopped a playing video, so resume restarts only what pause stopped.
     */
    private boolean paused = false;

    public FeedVideoView(Context context) {
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All three ids must be present in the inflated layout. The close view is used
        // immediately, in this constructor.
        LayoutInflater.from(context).inflate(ActionHandler.getResourceId("layout", "mimo_feed_video_view"), this);
        videoView = findViewById(ActionHandler.getResourceId("id", "mimo_feed_video_texture"));
        coverView = findViewById(ActionHandler.getResourceId("id", "mimo_feed_cover"));
        findViewById(ActionHandler.getResourceId("id", "mimo_feed_close")).setOnClickListener(this);
        // No error listener is set, so on a player error TextureVideoView treats the error as
        // handled and the cover stays visible.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    /**
     * getPrimaryAssetPath is the cover's local path, getVideoPath the video's (FeedAdImpl sets it only
     * for video material).
     */
    public void setAdInfo(BaseAdInfo adInfo) {
        // An ad without a primary asset has no cover.
        if (!TextUtils.isEmpty(adInfo.getPrimaryAssetPath())) {
            // If decoding fails, decodeFile returns null and the cover is left empty.
            coverView.setImageBitmap(BitmapFactory.decodeFile(adInfo.getPrimaryAssetPath(), AdRequest.getDecodeOptions()));
        }
        // With no video path, only the cover shows and the listener hears no video events.
        if (!TextUtils.isEmpty(adInfo.getVideoPath())) {
            videoView.setVideoPath(adInfo.getVideoPath());
        }
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            paused = true;
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // The player was playing when paused, so it is already prepared and start takes
            // effect.
            videoView.start();
            if (listener != null) {
                listener.onVideoResume();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.debug("FeedVideoView", "onPrepared");
        // Playback starts automatically once prepared, with no call needed from outside.
        videoView.start();
        coverView.setVisibility(GONE);
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the cover changes on completion. The listener is not told.
        coverView.setVisibility(VISIBLE);
    }

    /**
     * The close control: playback stops before the listener dismisses the ad.
     */
    @Override
    public void onClick(View v) {
        // The player is released, so a later resume or start does nothing.
        videoView.stopPlayback();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface InteractionListener {
        void onDismiss();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }
}

/*
 * Base for an ad media view that either plays a cached video through a TextureVideoView or shows
 * an image for a fixed time, reporting each step to its VideoAdListeners. Construction runs init,
 * which creates the event reporter, lets the subclass build its views and then fetches the image
 * and video views from it. setAdInfo chooses between the picture path and the video path. Playback
 * state lives in private fields that package-private static accessors read and change, so other
 * classes in this package can drive the view without a subclass.
 */
package app.video;

import ad.model.BaseAdInfo;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.AdEventReporter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video ad (the cached path in getVideoPath) or shows a picture ad (the cached path in
 * getPrimaryAssetPath) for a fixed time, and tells its VideoAdListeners how it goes. Subclasses build
 * the views in initView and hand over the image and video views.
 */
public abstract class BaseVideoAdView extends FrameLayout {
    /**
     * How long a picture ad shows, in ms.
     */
    private static final int PICTURE_DURATION = 5000;

    /**
     * Set in init from getBackgroundImageView, after initView has built the subclass views.
     */
    ImageView imageView;
    /**
     * Set in init from getTextureVideoView. The video path, pause, resume, mute and release all
     * act on it.
     */
    TextureVideoView videoView;
    /**
     * Last state applied by setMute. setAdInfo passes it to the listeners again for a video ad.
     */
    public boolean muted = false;

    private BaseAdInfo adInfo;
    private AdEventReporter<BaseAdInfo> reporter;
    /**
     * Kept in registration order, and every event is sent to each listener in that order.
     */
    private List<VideoAdListener> listeners = new ArrayList<>();
    /**
     * A single instance, so release can cancel exactly the copy that setAdInfo posted for a
     * picture ad.
     */
    private Runnable progressRunnable = new VideoProgressPoller(this);
    /**
     * Changed only through setPlaying. resumeVideo restarts the player only while it is true, and
     * release clears it.
     */
    private boolean playing;
    private boolean completed;
    private boolean startReported;
    private boolean pictureAd;
    /**
     * Playback position in ms, with duration as its total in ms. For a picture ad, duration is
     * fixed at 5000.
     */
    private int position;
    private int duration;
    private int progressPercent;

    public BaseVideoAdView(Context context) {
        super(context);
        init(context);
    }

    public BaseVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        reporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        // initView runs inside the superclass constructor, before the subclass's own field
        // initializers. A subclass field that has an initializer would overwrite what initView
        // stored in it.
        initView(context);
        imageView = getBackgroundImageView();
        videoView = getTextureVideoView();
    }

    public abstract void initView(Context context);

    public abstract ImageView getBackgroundImageView();

    public abstract TextureVideoView getTextureVideoView();

    /**
     * Listeners should be registered before this, as they hear the mute state at its end.
     */
    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        // Any ad that is not video material is treated as a picture.
        pictureAd = !adInfo.isVideoMaterial();
        if (pictureAd) {
            // A picture ad counts from 0 to PICTURE_DURATION, so progress runs over 5000 ms.
            position = 0;
            duration = PICTURE_DURATION;
            // Both tasks go on the view's message queue and run in posting order, so the image
            // load runs before the first progress tick.
            post(new ImageLoadTask(this, adInfo.getPrimaryAssetPath()));
            post(progressRunnable);
            // A picture has no sound, so every listener is told to hide its volume control.
            for (VideoAdListener listener : listeners) {
                listener.hideVolumeButton();
            }
        } else {
            // The listeners are attached before the path is set because setVideoPath calls onError
            // at once on a source it cannot open. Without a listener at that moment, the error
            // would be swallowed.
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.setOnErrorListener(new VideoErrorListener(this));
            videoView.setVideoPath(adInfo.getVideoPath());
            // setMuted only asks the listeners. The player's volume changes only if one of them
            // answers through setMute.
            setMuted(muted);
        }
    }

    public void setOnVideoAdListener(VideoAdListener listener) {
        // Adding the same listener again (by equals) has no effect, so it never hears an event
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Asks the listeners to mute; the controls answer through setMute.
     */
    public void setMuted(boolean isMute) {
        for (VideoAdListener listener : listeners) {
            listener.onMuteChanged(isMute);
        }
    }

    /**
     * TextureVideoView keeps the value, so it also applies if the player is opened later.
     */
    public void setMute(boolean isMute) {
        muted = isMute;
        videoView.setMute(isMute);
    }

    public void pauseVideo() {
        // Listeners hear a pause only when a video is actually playing, never for a picture ad or
        // for a player that is not yet prepared.
        if (videoView.isPlaying()) {
            videoView.pause();
            for (VideoAdListener listener : listeners) {
                listener.onVideoPause();
            }
        }
    }

    public void resumeVideo() {
        // After release, playing is false, so onResume following a release does not restart
        // anything.
        if (playing && !videoView.isPlaying()) {
            videoView.start();
            for (VideoAdListener listener : listeners) {
                listener.onVideoResume();
            }
        }
    }

    /**
     * Stops playback or the picture's count and releases the player.
     */
    public void release() {
        playing = false;
        // Only the progress runnable is removed from the queue.
        removeCallbacks(progressRunnable);
        // Does nothing if no player was ever opened, as for a picture ad.
        videoView.stopPlayback();
    }

    static void setPlaying(BaseVideoAdView view, boolean playing) {
        view.playing = playing;
    }

    static boolean isPlaying(BaseVideoAdView view) {
        return view.playing;
    }

    static List<VideoAdListener> getListeners(BaseVideoAdView view) {
        return view.listeners;
    }

    static boolean isCompleted(BaseVideoAdView view) {
        return view.completed;
    }

    static void setCompleted(BaseVideoAdView view, boolean completed) {
        view.completed = completed;
    }

    static boolean isStartReported(BaseVideoAdView view) {
        return view.startReported;
    }

    static void setStartReported(BaseVideoAdView view, boolean startReported) {
        view.startReported = startReported;
    }

    static void reportEvent(BaseVideoAdView view, AdEvent event) {
        // Reports with the ad set by setAdInfo. The third argument is always null here.
        view.reporter.report(event, view.adInfo, null);
    }

    /**
     * Only position and percent go back to 0. duration keeps its value.
     */
    static void resetProgress(BaseVideoAdView view) {
        view.position = 0;
        view.progressPercent = 0;
    }

    static Runnable getProgressRunnable(BaseVideoAdView view) {
        return view.progressRunnable;
    }

    static boolean isPictureAd(BaseVideoAdView view) {
        return view.pictureAd;
    }

    static int getPosition(BaseVideoAdView view) {
        return view.position;
    }

    static void setPosition(BaseVideoAdView view, int position) {
        view.position = position;
    }

    static int getDuration(BaseVideoAdView view) {
        return view.duration;
    }

    static void setProgressPercent(BaseVideoAdView view, int percent) {
        view.progressPercent = percent;
    }

    /**
     * Events from the view. onMuteChanged is a request that the controls answer through setMute.
     */
    public interface VideoAdListener {
        void onProgress(int position, int duration);

        void onVideoStart();

        void onVideoPrepared();

        void onVideoBuffering();

        void onVideoPause();

        void onVideoResume();

        void onVideoStop();

        void onVideoFinished();

        void onMuteChanged(boolean isMuted);

        void hideVolumeButton();
    }
}

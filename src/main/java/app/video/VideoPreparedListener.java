/*
 * Once the media is prepared, resets the view's progress, marks it playing, starts playback and
 * restarts the progress poller, then notifies every listener.
 */
package app.video;

import app.sdk.diagnosis.AdEvent;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private BaseVideoAdView videoView;

    public VideoPreparedListener(BaseVideoAdView videoView) {
        this.videoView = videoView;
    }

    public final void onPrepared(MediaPlayer mp) {
        BaseVideoAdView.resetProgress(this.videoView);
        BaseVideoAdView.setPlaying(this.videoView, true);
        this.videoView.videoView.start();

        // Removing the runnable before posting it keeps a single polling chain, even when prepare
        // happens again while a tick is still queued.
        this.videoView.removeCallbacks(BaseVideoAdView.getProgressRunnable(this.videoView));
        this.videoView.post(BaseVideoAdView.getProgressRunnable(this.videoView));

        for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
            listener.onVideoStart();
        }
        // Listeners get onVideoStart on every prepare, but VIDEO_START is reported once per view.
        if (!BaseVideoAdView.isStartReported(this.videoView)) {
            BaseVideoAdView.setStartReported(this.videoView, true);
            BaseVideoAdView.reportEvent(this.videoView, AdEvent.VIDEO_START);
        }
    }
}

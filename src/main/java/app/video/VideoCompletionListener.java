/*
 * On playback completion, clears the view's playing flag and tells every listener the video
 * finished. VIDEO_FINISH is reported only once per view, guarded by the view's completed flag.
 */
package app.video;

import app.sdk.diagnosis.AdEvent;

import android.media.MediaPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private BaseVideoAdView videoView;

    public VideoCompletionListener(BaseVideoAdView videoView) {
        this.videoView = videoView;
    }

    public final void onCompletion(MediaPlayer mp) {
        BaseVideoAdView.setPlaying(this.videoView, false);
        for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
            listener.onVideoFinished();
        }
        // The completed flag stays set after the first report, so later completions still notify
        // listeners but report no further event.
        if (!BaseVideoAdView.isCompleted(this.videoView)) {
            BaseVideoAdView.setCompleted(this.videoView, true);
            BaseVideoAdView.reportEvent(this.videoView, AdEvent.VIDEO_FINISH);
        }
    }
}

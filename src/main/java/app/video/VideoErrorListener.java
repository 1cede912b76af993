/*
 * Logs MediaPlayer errors with their what and extra codes and turns each one into onVideoStop
 * callbacks on the view's listeners.
 */
package app.video;

import app.sdk.Logger;

import android.media.MediaPlayer;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private BaseVideoAdView videoView;

    public VideoErrorListener(BaseVideoAdView videoView) {
        this.videoView = videoView;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("BaseVideoAdView", "play error what=" + what + ",extra=" + extra);

        // Every error reaches listeners as onVideoStop. Errors during playback also clear the
        // playing flag.
        if (!BaseVideoAdView.isPlaying(this.videoView)) {
            for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
                listener.onVideoStop();
            }
        } else {
            BaseVideoAdView.setPlaying(this.videoView, false);
            for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
                listener.onVideoStop();
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}

/*
 * Runs on the view's message queue to report progress to listeners, reposting itself until the ad
 * ends. Picture ads advance a simulated position by one second per tick until it passes the
 * duration, then get onVideoFinished and PIC_FINISH. Videos are polled every 500 ms while the
 * playing flag is set, and the percentage played is stored on the view.
 */
package app.video;

import app.sdk.Logger;
import app.sdk.diagnosis.AdEvent;

final class VideoProgressPoller implements Runnable {

    private BaseVideoAdView videoView;

    public VideoProgressPoller(BaseVideoAdView videoView) {
        this.videoView = videoView;
    }

    public final void run() {
        // Picture ads advance their position by one second on each tick.
        if (BaseVideoAdView.isPictureAd(this.videoView)
                && BaseVideoAdView.getPosition(this.videoView) <= BaseVideoAdView.getDuration(this.videoView)) {
            try {
                for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
                    listener.onProgress(BaseVideoAdView.getPosition(this.videoView),
                            BaseVideoAdView.getDuration(this.videoView));
                }
                BaseVideoAdView.setPosition(this.videoView,
                        BaseVideoAdView.getPosition(this.videoView) + 1000);
            } catch (Exception e) {
                Logger.error("BaseVideoAdView", "Query position exception", e);
            } finally {
                // Checked in finally, so even after an exception the chain either finishes or
                // reposts. With duration 3000 and a start position of 0, ticks report 0, 1000,
                // 2000 and 3000; after the fourth tick the position is 4000 and the ad finishes.
                if (BaseVideoAdView.getPosition(this.videoView) > BaseVideoAdView.getDuration(this.videoView)) {
                    for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
                        listener.onVideoFinished();
                    }
                    BaseVideoAdView.reportEvent(this.videoView, AdEvent.PIC_FINISH);
                } else {
                    this.videoView.postDelayed(BaseVideoAdView.getProgressRunnable(this.videoView), 1000);
                }
            }
            return;
        }
        // Once completion or an error clears the playing flag, this branch is skipped and nothing
        // reposts, which ends the chain.
        if (BaseVideoAdView.isPlaying(this.videoView) && this.videoView.videoView != null) {
            try {
                // If the player itself is not playing, nothing is reported, but the finally block
                // still reposts, so polling continues.
                if (this.videoView.videoView.isPlaying()) {
                    int position = this.videoView.videoView.getCurrentPosition();
                    Logger.debug("BaseVideoAdView", "Current position " + position);

                    int duration = this.videoView.videoView.getDuration();
                    // Computed in float and then truncated: position 15000 of duration 60000 gives
                    // 25.
                    BaseVideoAdView.setProgressPercent(this.videoView,
                            (int) ((position * 100.0f) / duration));
                    for (BaseVideoAdView.VideoAdListener listener : BaseVideoAdView.getListeners(this.videoView)) {
                        listener.onProgress(position, duration);
                    }
                }
            } catch (Exception e) {
                Logger.error("BaseVideoAdView", "Query position exception", e);
            } finally {
                this.videoView.postDelayed(BaseVideoAdView.getProgressRunnable(this.videoView), 500);
            }
        }
    }
}

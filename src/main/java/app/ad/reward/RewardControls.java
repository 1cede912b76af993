/*
 * Controller for a reward video: inflateView adds one control layout to a parent, finds the
 * countdown text and volume button and registers this object as the player's listener. Only
 * progress, mute changes, volume taps and hideVolumeButton do anything; the other playback
 * callbacks are empty.
 */
package app.ad.reward;

import ad.landing.remote.ActionHandler;
import app.video.BaseVideoAdView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 贴片控制器
 */
public final class RewardControls implements BaseVideoAdView.VideoAdListener, View.OnClickListener {

    private Context context;
    private BaseVideoAdView player;
    private TextView countDownText;
    private View rootView;
    private ImageView volumeButton;

    public RewardControls(Context context, BaseVideoAdView player) {
        this.context = context;
        this.player = player;
    }

    @Override
    public final void onProgress(int position, int duration) {
        int timeMillis = Math.max(duration - position, 0);
        // Remaining time is clamped at 0 and rounded to whole seconds; the outer round of the
        // already rounded value changes nothing, e.g. 4300 ms left gives 4.3, rounded to 4, shown
        // as "4秒".
        long timeSecond = Math.round((double) Math.round(timeMillis / 1E3));
        countDownText.setText(timeSecond + "秒");
    }

    /**
     * Inflates only once; views stay null until then, so onProgress and setMuted need this call
     * first.
     */
    public final void inflateView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final String LAYOUT_NAME = "mimo_reward_view_media_controller";
            rootView = inflater.inflate(ActionHandler.
                    getResourceId("layout", LAYOUT_NAME), parent);
            countDownText = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_reward_tv_count_down"));
            volumeButton = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_reward_iv_volume_button"));
            volumeButton.setOnClickListener(this);
            player.setOnVideoAdListener(this);
        }
    }

    /**
     * A selected button means sound is on, the inverse of muted.
     */
    public final void setMuted(boolean isMuted) {
        player.setMute(isMuted);
        volumeButton.setSelected(!isMuted);
    }

    @Override
    public final void onVideoFinished() {
    }

    @Override
    public final void onMuteChanged(boolean isMuted) {
        setMuted(isMuted);
    }

    @Override
    public final void onVideoStart() {
    }

    @Override
    public final void onVideoPrepared() {

    }

    @Override
    public final void onVideoBuffering() {

    }

    @Override
    public final void onVideoPause() {
    }

    @Override
    public final void onVideoStop() {
    }

    @Override
    public final void onVideoResume() {

    }

    /**
     * The null check covers a call that arrives before inflateView has found the button.
     */
    @Override
    public final void hideVolumeButton() {
        if (volumeButton != null) {
            volumeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the volume button is handled; its tap toggles against the player's current muted flag.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == ActionHandler.
                getResourceId("id", "mimo_reward_iv_volume_button")) {
            setMuted(!player.muted);
        }
    }
}

/*
 * Overlay controller for an interstitial video ad: it inflates a control layout into a given
 * parent, fills it from the ad data, and then reacts to player callbacks and taps. inflateView
 * must run before bindAdData, setMuted or any progress callback, because it looks up the views and
 * registers this object as the player's listener. Progress updates drive a countdown text and
 * store the elapsed time that decides whether a tap on that text may skip. Ending, skipping and
 * closing go through the player and the optional InterstitialMediaController listener, and a skip
 * is also reported through the event reporter.
 */
package app.ad.interstitial;

import ad.landing.remote.ActionHandler;
import app.sdk.diagnosis.AdEventReporter;
import ad.model.BaseAdInfo;
import app.sdk.HttpResult;
import app.sdk.diagnosis.AdEvent;
import app.sdk.network.AdRequest;
import app.video.BaseVideoAdView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

/**
 * 插屏视频贴片控制器
 */
public final class InterstitialControls implements BaseVideoAdView.VideoAdListener, View.OnClickListener {

    /**
     * Created in the constructor and used only to report the skip event from onClick.
     */
    private AdEventReporter<BaseAdInfo> eventReporter;

    private Context context;
    private InterstitialVideoView videoView;
    private BaseAdInfo adData;
    /**
     * Set once by inflateView; while it is null, the view fields below are also null.
     */
    private View rootView;

    private TextView countDownText;
    private ImageView volumeButton;
    private TextView titleText;
    private TextView summaryText;
    private TextView dspText;
    private TextView downloadButton;
    private ImageView iconView;
    private ImageView closeButton;

    /**
     * Optional outer listener; every call to it is null-checked, so playback also works when none
     * is set.
     */
    private InterstitialVideoView.InterstitialMediaController videoListener;

    /**
     * Last playback position from onProgress in milliseconds, reset to 0 on start; a tap on the
     * countdown skips only when it is above 5000.
     */
    private long elapsedMillis;

    /**
     * 插屏视频贴片拼装
     * @param context 上下文
     * @param videoView 播放器
     * @param adData 广告数据
     */
    public InterstitialControls(Context context, InterstitialVideoView videoView, BaseAdInfo adData) {
        this.context = context;
        this.videoView = videoView;
        this.adData = adData;
        this.eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
    }

    @Override
    public final void onProgress(int position, int duration) {
        // Screen orientation templates skip this update entirely, so for them elapsedMillis keeps
        // the 0 set in onVideoStart and the countdown text is never changed.
        if (adData != null && !ActionHandler.isScreenOrientationKey(adData.getTemplateType())) {
            elapsedMillis = position;
            // Remaining time is clamped at 0 so a position past the duration never shows a
            // negative count; e.g. duration 15000 and position 6200 give 8800 ms, 8.8 s, rounded
            // to 9, and since position is at least 5000 the text becomes "9 | 跳过".
            int timeMillis = Math.max(duration - position, 0);
            long timeSecond = Math.round(timeMillis / 1E3);
            String skipText = String.valueOf(timeSecond);
            // 播放满 5 秒后可跳过
            if (position >= 5000) {
                skipText += " | 跳过";
            }
            countDownText.setText(skipText);
        }
    }

    /**
     * bindAdData needs inflateView to run first, because the text and icon views are only looked
     * up there. getIconPath is decoded as a local file path; the icon is set only if it decodes.
     */
    public final void bindAdData(BaseAdInfo baseAdInfo) {
        titleText.setText(baseAdInfo.getBrand());
        summaryText.setText(baseAdInfo.getSummary());
        downloadButton.setText(baseAdInfo.getButtonName());
        dspText.setText(baseAdInfo.getAdMark());

        String iconPath = baseAdInfo.getIconPath();
        if (!TextUtils.isEmpty(iconPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath, AdRequest.getDecodeOptions());
            // A file that does not decode leaves the icon empty.
            if (bitmap == null) {
                return;
            }
            // Corner radius in pixels, from 30 passed through AdRequest.dpToPx.
            int radius = AdRequest.dpToPx(context, 30);
            HttpResult.CropPosition cropPosition = HttpResult.CropPosition.ALL;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 圆角处理：先画圆角矩形，再以 SRC_IN 叠加原图
            Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            float cornerRadius = radius;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // A null source rect draws the whole icon into rect, which has the icon's own size, so
            // the icon is not scaled.
            canvas.drawBitmap(bitmap, null, rect, paint);
            switch (cropPosition) {
                case LEFT:
                    width -= radius;
                    roundBitmap = Bitmap.createBitmap(roundBitmap, 0, 0, width, height);
                    break;
                case RIGHT: {
                    int offset = width - radius;
                    roundBitmap = Bitmap.createBitmap(roundBitmap, offset, 0, offset, height);
                    break;
                }
                case TOP:
                    height -= radius;
                    roundBitmap = Bitmap.createBitmap(roundBitmap, 0, 0, width, height);
                    break;
                case BOTTOM: {
                    int offset = height - radius;
                    roundBitmap = Bitmap.createBitmap(roundBitmap, 0, offset, width, offset);
                    break;
                }
                default:
                    break;
            }
            iconView.setImageBitmap(roundBitmap);
        }
    }

    /**
     * Shared end path for onVideoFinished, onVideoStop and a skip tap: it tells the listener the
     * video ended, for non-orientation templates releases the player and shows its end page, and
     * when the ad is set to auto skip it also sends onEndPageClick.
     */
    private void stopPlayback() {
        if (videoListener != null) {
            videoListener.onVideoEnd();
        }

        if (adData == null || !ActionHandler.isScreenOrientationKey(adData.getTemplateType())) {
            videoView.release();
            videoView.showEndPage();
        }

        if (adData.isRewardVideoAutoSkip() && videoListener != null) {
            videoListener.onEndPageClick();
        }
    }

    /**
     * Inflates only on the first call; later calls do nothing, so views and listener registrations
     * are not duplicated.
     */
    public final void inflateView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            String resource;

            // Each E, F, G or H template maps its horizontal and vertical variants to one shared
            // layout; an empty or any other template type falls back to the horizontal layout.
            if (TextUtils.isEmpty(adData.getTemplateType())) {
                resource = "mimo_interstitial_media_controller_horizontal";
            } else {
                switch (adData.getTemplateType()) {
                    case "screenHorizontalE":
                    case "screenVerticalE":
                        resource = "mimo_interstitial_media_controller_screenvertical_e";
                        break;
                    case "screenHorizontalF":
                    case "screenVerticalF":
                        resource="mimo_interstitial_media_controller_screenvertical_f";
                        break;
                    case "screenHorizontalG":
                    case "screenVerticalG":
                        resource="mimo_interstitial_media_controller_screenvertical_g";
                        break;
                    case "screenHorizontalH":
                    case "screenVerticalH":
                        resource="mimo_interstitial_media_controller_screenvertical_h";
                        break;
                    default:
                        resource="mimo_interstitial_media_controller_horizontal";
                        break;
                }
            }

            // With a non-null parent, inflate attaches the layout to parent and returns parent
            // itself, so the lookups below search the whole parent.
            rootView = inflater.inflate(ActionHandler.
                    getResourceId("layout", resource), parent);

            countDownText = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_tv_count_down"));

            volumeButton = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_iv_volume_button"));

            titleText = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_title"));

            summaryText = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_summary"));

            dspText = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_dsp"));

            downloadButton = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_download_btn"));

            iconView = rootView.findViewById(ActionHandler.
                    getResourceId("id", "mimo_interstitial_icon"));

            closeButton = rootView.findViewById(
                    ActionHandler.
                            getResourceId("id", "mimo_interstitial_close_img"));

            // The volume button, countdown text and close button all route taps to onClick, and
            // the player reports its playback events to this object.
            volumeButton.setOnClickListener(this);
            videoView.setOnVideoAdListener(this);
            countDownText.setOnClickListener(this);
            closeButton.setOnClickListener(this);

        }
    }

    public final void setVideoListener(InterstitialVideoView.InterstitialMediaController videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * The button's selected state is the inverse of muted, so selected means sound is on.
     */
    public final void setMuted(boolean isMuted) {
        videoView.setMute(isMuted);
        volumeButton.setSelected(!isMuted);
    }

    @Override
    public final void onVideoFinished() {
        stopPlayback();
    }

    @Override
    public final void onVideoStart() {
        // Reset so a replay cannot be skipped until progress passes 5000 ms again.
        elapsedMillis = 0;
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
    }

    @Override
    public final void onVideoPrepared() {

    }

    @Override
    public final void onVideoBuffering() {

    }

    @Override
    public final void onVideoPause() {
        if (videoListener != null) {
            videoListener.onVideoPause();
        }
    }

    @Override
    public final void onVideoResume() {
        if (videoListener != null) {
            videoListener.onVideoResume();
        }
    }

    @Override
    public final void onVideoStop() {
        stopPlayback();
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

    @Override
    public final void onClick(View v) {
        // Ids are resolved by name on each tap and compared with the tapped view's id.
        int id = v.getId();
        if (id == ActionHandler.
                getResourceId("id", "mimo_interstitial_iv_volume_button")) {
            // Toggles against the player's current muted flag.
            setMuted(!videoView.muted);
        } else if (id == ActionHandler.
                getResourceId("id", "mimo_interstitial_tv_count_down")) {
            // Taps during the first 5000 ms are ignored; e.g. with elapsedMillis 5200 playback
            // stops and AdEvent.SKIP is reported with no extra data.
            if (elapsedMillis > 5000) {
                stopPlayback();
                eventReporter.report(AdEvent.SKIP, adData, null);
            }
        } else if (id == ActionHandler.
                getResourceId("id", "mimo_interstitial_close_img")) {
            // Closing bypasses stopPlayback: no end page is shown and no event is reported; the
            // player is only released and hidden before onCloseClick.
            videoView.release();
            videoView.setVisibility(View.GONE);
            if (videoListener != null) {
                videoListener.onCloseClick();
            }
        }

    }

    /**
     * Forwards a mute change from the player to setMuted, which updates both the player and the
     * button.
     */
    @Override
    public final void onMuteChanged(boolean isMuted) {
        setMuted(isMuted);
    }

}

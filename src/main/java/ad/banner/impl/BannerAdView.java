/*
 * Builds an ad banner view and fills it with the ad's image and texts. The caller sets the
 * listener and then calls bind. bind picks a layout from the template type, inflates it into this
 * frame and submits an ImageLoadTask. ImageShowTask later fills the views on the main thread and
 * calls notifyCreateViewSuccess. The static accessors let these package classes reach the private
 * fields, and onTouchEvent keeps the touch data that click reports carry.
 */
package ad.banner.impl;

import app.sdk.AppContext;
import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.sdk.ViewEventInfo;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.sdk.android.AndroidUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;

public final class BannerAdView extends FrameLayout {

    /**
     * CreateViewTask and UpdateViewTask register the controller as this listener.
     */
    public interface BannerListener {
        void onBannerClosed();

        void onBannerTouched(ViewEventInfo touchInfo);

        void onViewFailed();

        void onViewReady(BannerAdView banner);
    }

    private BaseAdInfo adInfo;
    private ImageView bannerImage;
    private ImageView borderImage;
    private ImageView closeButton;
    private TextView downloadText;
    private ViewFlipper flipper;
    private BannerListener listener;
    private TextView adMarkText;

    private OnClickListener clickListener = new BannerClickListener(this);
    private Context context;
    private int layoutId = 0;
    private TextView summaryText;
    /**
     * Replaced on each touch by ViewEventInfo.record and sent with each click report; bind starts
     * a fresh record.
     */
    private ViewEventInfo touchInfo;

    public BannerAdView(Context context) {
        this(context, null);
    }

    private BannerAdView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
    }

    /**
     * True only when bind inflated the bannerB layout, whose branch looks up a single image view
     * instead of the summary, border, flipper and download views.
     */
    private boolean isBannerBLayout() {
        return layoutId == ActionHandler.getResourceId("layout", "mimo_banner_view_layout_bata");
    }

    /**
     * Shows the ad's detail text, or for a download target the installed or not-installed label,
     * depending on whether its package is on the device.
     */
    private void bindDownloadText() {
        TextView downloadTextView = this.findViewById(ActionHandler.getResourceId("id", "mimo_banner_download_tv"));
        String finalDownloadText = adInfo.getDetailText();
        if (adInfo.isDownloadTarget()) {
            finalDownloadText = AndroidUtils.isPackageInstalled(context, adInfo.getPackageName()) ? adInfo.getInstallText() : adInfo.getUninstallText();
        }
        downloadTextView.setText(finalDownloadText);
    }

    /**
     * Both fields are null-checked because the bannerB branch of bind never assigns them.
     */
    public final void destroy() {
        Logger.debug("BannerAdView", "destroy");
        if (flipper != null) {
            flipper.stopFlipping();
        }
        if (downloadText != null) {
            downloadText.clearAnimation();
        }
    }

    public final void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Call setListener first: an empty asset path is reported through the listener at once, and
     * with no listener it is only logged. For example, "bannerE" maps to mimo_banner_c, and an
     * empty, null or unknown template keeps mimo_banner_view_layout.
     */
    public final void bind(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        String layoutName = "mimo_banner_view_layout";
        String templateType = adInfo.getTemplateType();
        if (!TextUtils.isEmpty(templateType)) {
            switch (templateType) {
            case "bannerA":
                layoutName = "mimo_banner_view_layout";
                break;
            case "bannerB":
                layoutName = "mimo_banner_view_layout_bata";
                break;
            case "bannerC":
            case "bannerE":
                layoutName = "mimo_banner_c";
                break;
            case "bannerD":
                layoutName = "mimo_banner_d";
                break;
            }
        }
        // Kept so isBannerBLayout and the refreshDownload methods can later tell which layout was
        // inflated.
        layoutId = ActionHandler.getResourceId("layout", layoutName);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this frame as root, the layout is attached to it and the frame is returned, so the
        // lookups below search the attached children.
        View bannerView = inflater.inflate(layoutId, this);
        if (!isBannerBLayout()) {
            summaryText = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_view_summary"));
            borderImage = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_border"));
            Glide.with(context).load(ActionHandler.getResourceId("drawable", "mimo_banner_border")).into(borderImage);

            flipper = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_view_flipper"));
            downloadText = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_download_tv"));
        } else {
            bannerImage = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_view_image"));
        }
        adMarkText = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_view_ad_mark"));

        closeButton = bannerView.findViewById(ActionHandler.getResourceId("id", "mimo_banner_view_close"));
        touchInfo = new ViewEventInfo();
        closeButton.setOnClickListener(new BannerCloseListener(this));
        this.setOnClickListener(clickListener);

        // ImageLoadTask reads the primary asset path as a local file path. If it is empty, the view
        // fails at once and no load is started.
        String imagePath = adInfo.getPrimaryAssetPath();
        if (TextUtils.isEmpty(imagePath)) {
            Logger.warn("BannerAdView", "notifyCreateViewFailed");
            if (listener != null) {
                listener.onViewFailed();
            }
            return;
        }
        // Decoding runs on the executor; ImageShowTask then shows the result on the main thread
        // and reports the view ready.
        ExecutorHolder.executor.submit(new ImageLoadTask(this, imagePath));
    }

    public final void notifyCreateViewSuccess() {
        Logger.debug("BannerAdView", "notifyCreateViewSuccess");
        this.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onViewReady(this);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Recorded before the superclass handles the event, because that handling is what
        // dispatches the click that reads touchInfo.
        touchInfo = ViewEventInfo.record(touchInfo, event, this);
        return super.onTouchEvent(event);
    }

    /**
     * Package accessors for private state, used by the listeners and the image tasks.
     */
    public static BannerListener getListener(BannerAdView banner) {
        return banner.listener;
    }
    public static ViewEventInfo getTouchInfo(BannerAdView banner) {
        return banner.touchInfo;
    }
    public static boolean isBannerB(BannerAdView banner) {
        return banner.isBannerBLayout();
    }
    public static ViewFlipper getFlipper(BannerAdView banner) {
        return banner.flipper;
    }
    public static Context getBannerContext(BannerAdView banner) {
        return banner.context;
    }
    public static BaseAdInfo getAdInfo(BannerAdView banner) {
        return banner.adInfo;
    }
    /**
     * Matches both bannerC and bannerE, since both inflate mimo_banner_c.
     */
    public static void refreshDownloadForC(BannerAdView banner) {
        if (banner.layoutId == ActionHandler.getResourceId("layout", "mimo_banner_c")) {
            banner.bindDownloadText();
        }
    }
    /**
     * For bannerD, the label text is set now. One second later the main handler restyles it with
     * white text on a solid background.
     */
    public static void refreshDownloadForD(BannerAdView banner) {
        if (banner.layoutId == ActionHandler.getResourceId("layout", "mimo_banner_d")) {
            banner.bindDownloadText();
            AppContext.getMainHandler().postDelayed(new DownloadTextStyler(banner), 1000);
        }
    }
    /**
     * For bannerE only, this hides the border and starts the mimo_scale animation on the download
     * label, which destroy clears.
     */
    public static void animateBannerE(BannerAdView banner) {
        if ("bannerE".equals(banner.adInfo.getTemplateType())) {
            banner.borderImage.setVisibility(View.GONE);
            ScaleAnimation anim = (ScaleAnimation) AnimationUtils.loadAnimation(banner.getContext(),
                    ActionHandler.getResourceId("anim", "mimo_scale"));
            banner.downloadText.startAnimation(anim);
        }
    }
    public static ImageView getBannerImage(BannerAdView banner) {
        return banner.bannerImage;
    }
    public static TextView getAdMarkText(BannerAdView banner) {
        return banner.adMarkText;
    }
    public static TextView getSummaryText(BannerAdView banner) {
        return banner.summaryText;
    }
    public static TextView getDownloadText(BannerAdView banner) {
        return banner.downloadText;
    }
}

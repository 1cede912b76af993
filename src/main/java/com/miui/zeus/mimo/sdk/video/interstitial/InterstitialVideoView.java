/*
 * Shows an interstitial video ad inside a view that sizes itself by ad template and swaps the
 * playing media for a static end page. initView inflates the layout and finds the video,
 * background image and the two containers. setAdInfo reads those fields, so initView must run
 * first. setAdInfo then builds an InterstitialControls presenter over the media container, sets
 * this view's pixel size for E to H templates, and fills an end page from the ad's fields. Close
 * and end-page clicks, and the presenter's video events, go to one InterstitialMediaController.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import app.sdk.Logger;
import app.sdk.network.AdRequest;
import app.sdk.android.AndroidUtils;
import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.ad.interstitial.InterstitialControls;
import app.video.BaseVideoAdView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;

/**
 * Registers itself as the click listener for the end page's close image and for the end page
 * container, both inside setAdInfo.
 */
public class InterstitialVideoView extends BaseVideoAdView implements View.OnClickListener {

    /**
     * Because inflate is given this view as root, the returned value is this view itself, not a
     * child.
     */
    private View rootView;
    private TextureVideoView videoView;
    private ImageView backgroundImageView;
    private FrameLayout mediaContainer;
    private FrameLayout endPageContainer;
    /**
     * Null until setAdInfo runs, and replaced by a new instance on each call, so callers check for
     * null.
     */
    private InterstitialControls adPresenter;
    private View endPageView;
    /**
     * May be null. Clicks are then handled only as far as this view can handle them alone.
     */
    private InterstitialMediaController mediaController;
    private BaseAdInfo adInfo;
    /**
     * Kept from initView for the dp conversions and screen-size lookups in setAdInfo.
     */
    private Context context;

    public InterstitialVideoView(Context context) {
        super(context);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(ActionHandler.getResourceId("layout", "mimo_interstitial_view_video_ad"), this);

        videoView = rootView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_view_video"));
        backgroundImageView = rootView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_view_background_image"));
        mediaContainer = rootView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_media_container"));
        // The misspelled id name must match both the layout and the check in onClick exactly.
        endPageContainer = rootView.findViewById(ActionHandler.getResourceId("id", "mimo_intersitital_end_page_container"));
    }

    @Override
    public final void setMuted(boolean isMute) {
        // Before setAdInfo there is no presenter, and the mute request is dropped.
        if (adPresenter != null) {
            adPresenter.setMuted(isMute);
        }
    }

    public final void showEndPage() {
        mediaContainer.setVisibility(GONE);
        // Discards the views the presenter inflated into the media container. Nothing in this
        // class makes that container visible again.
        mediaContainer.removeAllViews();
        endPageContainer.setVisibility(VISIBLE);
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return videoView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at runtime, so each click compares against a freshly looked-up
        // id rather than a constant.
        if (id == ActionHandler.getResourceId("id", "mimo_interstitial_close_img")) {
            // The view hides even when no controller is set.
            this.setVisibility(GONE);
            if (mediaController != null) {
                mediaController.onCloseClick();
            }
        } else if (id == ActionHandler.getResourceId("id", "mimo_intersitital_end_page_container")) {
            if (mediaController != null) {
                mediaController.onEndPageClick();
            }
        }
    }

    @Override
    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;

        // Each call makes a new presenter over this view and the ad, and inflates its views into
        // the media container.
        adPresenter = new InterstitialControls(getContext(), this, this.adInfo);
        adPresenter.inflateView(mediaContainer);

        String templateType = adInfo.getTemplateType();

        // Horizontal margin in pixels for the template, 0 for unknown templates
        int widthMargin = 0;
        // Only E to H templates get a margin. Any other, empty or null template leaves widthMargin at
        // 0, and the view keeps its own layout size. Each value is one side in dp, doubled. For
        // example, 10 dp at density 3.0 is 30 px, so widthMargin is 60.
        if (!TextUtils.isEmpty(templateType)) {
            switch (templateType) {
                case "screenVerticalE":
                case "screenVerticalF":
                    widthMargin = AdRequest.dpToPx(context, 10) * 2;
                    break;
                case "screenVerticalG":
                case "screenVerticalH":
                    widthMargin = AdRequest.dpToPx(context, 60) * 2;
                    break;
                case "screenHorizontalE":
                case "screenHorizontalF":
                    widthMargin = AdRequest.dpToPx(context, 177) * 2;
                    break;
                case "screenHorizontalG":
                case "screenHorizontalH":
                    widthMargin = AdRequest.dpToPx(context, 270) * 2;
                    break;
                default:
                    break;
            }
        }

        // Only E to H templates reach this block. Every other template skips all resizing.
        if (widthMargin != 0) {
            // Vertical margin in pixels for the template
            int heightMargin = 0;
            if (!TextUtils.isEmpty(templateType)) {
                switch (templateType) {
                    case "screenVerticalE":
                    case "screenVerticalF":
                        // For example, screenVerticalE at density 3.0 gives 295 dp as 885 px, so
                        // heightMargin is 1770.
                        heightMargin = AdRequest.dpToPx(context, 295) * 2;
                        break;
                    case "screenVerticalG":
                    case "screenVerticalH":
                        heightMargin = AdRequest.dpToPx(context, 190) * 2;
                        break;
                    case "screenHorizontalE":
                    case "screenHorizontalF":
                        heightMargin = AdRequest.dpToPx(context, 60) * 2;
                        break;
                    case "screenHorizontalG":
                    case "screenHorizontalH":
                        heightMargin = AdRequest.dpToPx(context, 12) * 2;
                        break;
                    default:
                        break;
                }
            }

            int width, height;
            // This view must already hold FrameLayout.LayoutParams, since rootView is this view
            // and the cast is unchecked.
            FrameLayout.LayoutParams rootViewLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            // availableWidth is the screen side minus the horizontal margin, and availableHeight
            // the side minus the vertical margin. For vertical templates, availableWidth comes
            // from the shorter side.
            int availableWidth;
            // templateType cannot be null here: widthMargin is nonzero only after the non-empty check
            // above. A switch on a null String throws NullPointerException, so this block must
            // stay inside that guard.
            switch (templateType) {
                case "screenHorizontalE":
                case "screenHorizontalF":
                case "screenHorizontalG":
                case "screenHorizontalH":
                    availableWidth = AndroidUtils.getMaxScreenSize(context) - widthMargin;
                    break;
                default:
                    //  默认竖屏
                    availableWidth = AndroidUtils.getMinScreenSize(context) - widthMargin;
                    break;
            }
            int availableHeight;
            switch (templateType) {
                case "screenHorizontalE":
                case "screenHorizontalF":
                case "screenHorizontalG":
                case "screenHorizontalH":
                    availableHeight = AndroidUtils.getMinScreenSize(context) - heightMargin;
                    break;
                default:
                    //  默认竖屏
                    availableHeight = AndroidUtils.getMaxScreenSize(context) - heightMargin;
                    break;
            }
            // The E/F cases fix the width and take height as 9/16 of it, with integer division.
            // For example, screenVerticalE on a 1080 by 2340 px screen at density 3.0 has
            // availableWidth 1080 - 60 = 1020, so width is 1020 and height is 9180 / 16 = 573.
            switch (templateType) {
                case "screenHorizontalE":
                case "screenHorizontalF":
                case "screenVerticalE":
                case "screenVerticalF":
                    if (availableWidth < 650) {
                        availableWidth = 650;
                    }
                    width = availableWidth;
                    height = width * 9 / 16;
                    break;
                // The G/H horizontal cases fix the height and take width as 9/16 of it. For
                // example, screenHorizontalG on the same screen has heightMargin 72, so height is
                // 1080 - 72 = 1008 and width is 567.
                case "screenHorizontalG":
                case "screenHorizontalH":
                    // The 650 px floor can make the result larger than the screen minus its
                    // margins.
                    if (availableHeight < 650) {
                        availableHeight = 650;
                    }
                    height = availableHeight;
                    width = height * 9 / 16;
                    break;
                // Only screenVerticalG and screenVerticalH get here, because the other E to H
                // templates are all listed above. For example, screenVerticalG on the same screen
                // has heightMargin 1140, so height is 2340 - 1140 = 1200 and width is 675, with a
                // 1000 px floor.
                default:
                    if (availableHeight < 1000) {
                        availableHeight = 1000;
                    }
                    height = availableHeight;
                    width = height * 9 / 16;
                    break;
            }
            Logger.debug("InterstitialVideoView", "widthMargin=" + widthMargin + ",heightMargin=" + heightMargin + ",width=" + width + ",height=" + height);
            // The explicit pixel size replaces the layout's own size. Setting the params back
            // makes the view apply it.
            rootViewLayoutParams.width = width;
            rootViewLayoutParams.height = height;
            rootView.setLayoutParams(rootViewLayoutParams);
        }

        // Runs only after the presenter exists and the size is set.
        super.setAdInfo(adInfo);

        adPresenter.bindAdData(adInfo);

        String ad_type = this.adInfo.getTemplateType();

        int layoutId;
        if (!TextUtils.isEmpty(ad_type)) {
            // Only vertical C and D templates use the portrait end page. Every other value,
            // including the E to H templates, falls back to landscape.
            switch (ad_type) {
                case "screenVerticalC":
                case "screenVerticalD":
                    layoutId = ActionHandler.getResourceId("layout", "mimo_interstitial_end_page_portrait");
                    break;
                default:
                    layoutId = ActionHandler.getResourceId("layout", "mimo_interstitial_end_page_landscape");
                    break;
            }
        } else {
            //  横屏
            layoutId = ActionHandler.getResourceId("layout", "mimo_interstitial_end_page_landscape");
        }
        // The primary asset and icon paths are decoded as local file paths with the same options.
        // decodeFile returns null when a file cannot be decoded, leaving that image empty.
        String mainpic_path = this.adInfo.getPrimaryAssetPath();
        String icon_path = this.adInfo.getIconPath();
        BitmapFactory.Options opts = AdRequest.getDecodeOptions();
        Bitmap mainPicBitmap = BitmapFactory.decodeFile(mainpic_path, opts);
        Bitmap iconBitmap = BitmapFactory.decodeFile(icon_path, opts);
        // With attachToRoot true, inflate returns endPageContainer itself, so the lookups below
        // search the whole container.
        endPageView = LayoutInflater.from(getContext()).inflate(layoutId, endPageContainer, true);
        // Clicks on this close image go to onClick, which hides the view and notifies the
        // controller.
        endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_close_img")).setOnClickListener(this);
        ImageView mainPic = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_ad_main_pic"));
        // A null bitmap from a failed decode leaves this image empty.
        mainPic.setImageBitmap(mainPicBitmap);
        ImageView iconImg = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_icon"));
        iconImg.setImageBitmap(iconBitmap);

        TextView brandView = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_title"));
        brandView.setText(this.adInfo.getBrand());

        TextView summaryView = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_summary"));
        summaryView.setText(this.adInfo.getSummary());

        TextView buttonView = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_button"));
        buttonView.setText(this.adInfo.getButtonName());

        TextView dspView = endPageView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_dsp"));
        dspView.setText(this.adInfo.getAdMark());
        // A tap anywhere on the container that is not taken by the close image's own listener goes
        // to onEndPageClick.
        endPageContainer.setOnClickListener(this);
    }

    /**
     * The presenter gets the controller only through this method, and setAdInfo never passes it
     * on. Call this after setAdInfo, or the video events are not wired. If called earlier, the
     * controller still receives clicks.
     */
    public void setInterstitialMediaController(InterstitialMediaController mediaController) {
        this.mediaController = mediaController;
        if (adPresenter != null) {
            adPresenter.setVideoListener(mediaController);
        }
    }

    /**
     * onEndPageClick and onCloseClick are called from onClick here. The four video methods are not
     * called in this class; the controller is handed to the presenter as its video listener.
     */
    public interface InterstitialMediaController {
        void onEndPageClick();

        void onCloseClick();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

}

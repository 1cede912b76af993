/*
 * A FrameLayout that wraps one full-size WebView with JavaScript on, scroll bars off and a
 * transparent background. The two setters store the interaction listener and the controller
 * callback. loadHtml then builds a TemplateJsBridge from them, exposes it as JSHandler and loads
 * the template as HTML, so the setters must be called first.
 */
package app.ad.template;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.TemplateAd;

public final class TemplateWebView extends FrameLayout {
    private TemplateJsBridge jsBridge;
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateUIController.ControllerCallback controllerListener;
    private WebViewClient clientHandler = new TemplateWebViewClient(this);
    private WebView webView;

    public TemplateWebView(Context context) {
        this(context, null);
    }

    private TemplateWebView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private TemplateWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        webView = new WebView(context);
        webView.setWebViewClient(clientHandler);
        // JavaScript must be on for the page to call the JSHandler bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void loadHtml(String template) {
        // A null or empty template leaves the page blank and exposes no bridge.
        if (TextUtils.isEmpty(template)) {
            return;
        }

        jsBridge = new TemplateJsBridge(interactionListener, controllerListener);

        webView.addJavascriptInterface(jsBridge, "JSHandler");
        // Both the base URL and the history URL are null; the template string is the whole page,
        // decoded as UTF-8.
        webView.loadDataWithBaseURL(null, template, "text/html", "utf-8", null);
    }

    public final void setTemplateAdInteractionListener(TemplateAd.TemplateAdInteractionListener listener) {
        interactionListener = listener;
    }

    public final void setTemplateUIControllerAdListener(TemplateUIController.ControllerCallback listener) {
        controllerListener = listener;
    }
}

/*
 * A WebViewClient that holds its TemplateWebView and overrides none of the default callbacks.
 */
package app.ad.template;

import android.webkit.WebViewClient;

public final class TemplateWebViewClient extends WebViewClient {
    private TemplateWebView webView;

    public TemplateWebViewClient(TemplateWebView webView) {
        this.webView = webView;
    }
}

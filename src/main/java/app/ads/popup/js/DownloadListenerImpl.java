/*
 * Turns each download and install event into a JavaScript callback through JsCallee.callJs. Each
 * call uses the callback method name read from JsCallee at that moment, so it is dropped while
 * that name is empty. It then passes a status code, a progress value and a third value as strings.
 * The codes are: start 1, progress 5 with -2, finish 2, pause 5 with -3, failure -2, cancel -8,
 * install start 3, install success 4 and install failure -3. JsCallTask formats the strings into
 * the script unquoted.
 */
package app.ads.popup.js;

import app.sdk.Logger;
import app.cardcache.StringCache;
import app.download.DownloadListener;
import app.download.DownloadTask;

/**
 * 下载回调实现，及js接口层
 *
 */
public final class DownloadListenerImpl implements DownloadListener {
    private JsCallee jsCallee;

    public DownloadListenerImpl(JsCallee jsCallee) {
        this.jsCallee = jsCallee;
    }

    @Override
    public void onDownloadStarted(DownloadTask task) {
        Logger.info("MimoJsCallee", "onDownloadStarted");

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(1), "0", "0");
    }

    @Override
    public void onDownloadProgressUpdated(DownloadTask task, int percentage) {
        Logger.info("MimoJsCallee", "onDownloadProgressUpdated progress=", percentage);

        // Stores the percentage so that a later failure can report how far the download got.
        jsCallee.setDownloadProgress(percentage);
        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(5), Integer.toString(percentage),Integer.toString(-2));
    }

    @Override
    public void onDownloadFinished(DownloadTask task, String pathName) {
        Logger.info("MimoJsCallee", "onDownloadFinished");

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(2), "100","0");
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        Logger.info("MimoJsCallee", "onDownloadPaused");

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(5), "0",Integer.toString(-3));
    }

    @Override
    public void onDownloadFailed(DownloadTask task, int error) {
        Logger.info("MimoJsCallee", "onDownloadFailed statusCode=", error);

        // Reports the last progress stored by onDownloadProgressUpdated, or 0 if no progress was
        // ever reported.
        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(-2), Integer.toString(jsCallee.getDownloadProgress()),Integer.toString(error));
    }

    @Override
    public void onCancelDownload() {
        Logger.info("MimoJsCallee", "onCancelDownload");

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(-8), "0","0");
    }

    @Override
    public void onInstallStart() {
        Logger.info("MimoJsCallee", "onInstallStart");

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(3), "100","0");
    }

    @Override
    public void onInstallSuccess() {
        Logger.info("MimoJsCallee", "onInstallSuccess");

        StringCache marketReceiver = jsCallee.getMarketReceiver();
        // The cache entry keyed by the package name is removed only when JsCallee holds a
        // receiver.
        if (marketReceiver != null){
            StringCache.removeEntry(jsCallee.getPackageName());
            Logger.info("MiMarketHelper", "unRegisterMarketReceiver");
        }
        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(4), "100","0");
    }

    @Override
    public void onInstallFailed(int statusCode) {
        Logger.info("MimoJsCallee", "onInstallFailed statusCode=", statusCode);

        jsCallee.callJs(0, jsCallee.getCallbackMethod(), Integer.toString(-3), "100", Integer.toString(statusCode));
    }
}

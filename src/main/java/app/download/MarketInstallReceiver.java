package app.download;

import app.sdk.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives the market's install-result broadcasts and passes those for one package to a
 * DownloadListener: an errorCode extra of 0 is a finished install, any other value a failed one.
 */
public final class MarketInstallReceiver extends BroadcastReceiver {

    private String packageName;
    private DownloadListener listener;

    public MarketInstallReceiver(String packageName) {
        this.packageName = packageName;
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener; later broadcasts are ignored.
     */
    public final void release() {
        listener = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || listener == null
                || !TextUtils.equals(packageName, intent.getStringExtra("packageName"))) {
            return;
        }
        int errorCode = intent.getIntExtra("errorCode", -1);
        Logger.debug("MarketInstallReceiver", "install result ", packageName, " code=", errorCode);
        if (errorCode == 0) {
            listener.onInstallSuccess();
        } else {
            listener.onInstallFailed(errorCode);
        }
    }
}

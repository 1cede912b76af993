/*
 * Keeps one shared DownloadTask per ad and starts its download on demand. obtainTask looks the ad
 * up in the singleton's map and creates and stores a task on first request. It wraps the caller's
 * listener so download events are logged before being passed on, then asks the task to download
 * unless it already reports itself downloading. Tasks stay in the map after finishing, so later
 * requests for the same ad get the same task.
 */
package app.download;

import ad.model.BaseAdInfo;
import app.sdk.Logger;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DownloadRegistry<T extends BaseAdInfo> {

    /**
     * Keyed by the ad object itself, so lookups depend on its equals and hashCode; nothing here
     * removes entries.
     */
    private Map<T, DownloadTask> tasks = new HashMap<>();

    /**
     * Download events are logged and forwarded to the wrapped listener, while the cancel and
     * install events are only logged.
     */
    public static final class LoggingListener implements DownloadListener {
        private DownloadListener delegate;

        public LoggingListener(DownloadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onCancelDownload() {
            Logger.debug("DownloadManager", "onCancelDownload");
        }

        @Override
        public final void onInstallStart() {
            Logger.debug("DownloadManager", "onInstallStart");
        }

        @Override
        public final void onInstallSuccess() {
            Logger.debug("DownloadManager", "onInstallSuccess");
        }

        @Override
        public final void onInstallFailed(int errorCode) {
            Logger.warn("DownloadManager", "onInstallFailed code=" + errorCode);
        }

        @Override
        public final void onDownloadStarted(DownloadTask downloadTask) {
            Logger.debug("DownloadManager", "onDownloadStarted");
            delegate.onDownloadStarted(downloadTask);
        }

        @Override
        public final void onDownloadPaused(DownloadTask downloadTask) {
            Logger.debug("DownloadManager", "onDownloadPaused");
            delegate.onDownloadPaused(downloadTask);
        }

        @Override
        public final void onDownloadProgressUpdated(DownloadTask downloadTask, int progress) {
            Logger.debug("DownloadManager", "onDownloadProgressUpdated progress=", progress);
            delegate.onDownloadProgressUpdated(downloadTask, progress);
        }

        @Override
        public final void onDownloadFailed(DownloadTask downloadTask, int errorCode) {
            Logger.debug("DownloadManager", "onDownloadFailed code=", errorCode);
            delegate.onDownloadFailed(downloadTask, errorCode);
        }

        @Override
        public final void onDownloadFinished(DownloadTask downloadTask, String filePath) {
            Logger.debug("DownloadManager", "onDownloadFinished filePath=", filePath);
            delegate.onDownloadFinished(downloadTask, filePath);
        }

    }

    public final DownloadTask obtainTask(Context context, T adInfo, DownloadListener listener) {
        // A null listener leaves whatever listener the task already had in place.
        DownloadListener notifyListener = listener != null ? new LoggingListener(listener) : null;
        DownloadTask task = tasks.get(adInfo);
        if (task == null) {
            task = new DownloadTask(context);
            tasks.put(adInfo, task);
        }
        // The latest caller's listener hears the task from now on.
        if (notifyListener != null) {
            task.setListener(notifyListener);
        }
        // downloading turns true only once the system reports the download running, so an enqueued
        // but still pending task reaches download() again, which returns early because it is
        // already enqueued.
        if (!task.downloading) {
            task.download(adInfo.getActionUrl(), adInfo.getPackageName());
        }
        return task;
    }

    private DownloadRegistry() {
    }

    private static volatile DownloadRegistry instance = null;

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built instance.
     */
    public static DownloadRegistry getInstance() {
        if (instance == null) {
            synchronized (DownloadRegistry.class) {
                if (instance == null) {
                    instance = new DownloadRegistry();
                }
            }
        }
        return instance;
    }
}

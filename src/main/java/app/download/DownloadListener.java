/*
 * These callbacks cover one app download and then its install. Download events carry their
 * DownloadTask, while the cancel and install events carry none. Each failure event adds an error
 * code.
 */
package app.download;

/**
 * Progress of an app download and of its install.
 */
public interface DownloadListener {

    void onDownloadStarted(DownloadTask downloadTask);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadProgressUpdated(DownloadTask downloadTask, int progress);

    void onDownloadFailed(DownloadTask downloadTask, int errorCode);

    void onDownloadFinished(DownloadTask downloadTask, String filePath);

    void onCancelDownload();

    void onInstallStart();

    void onInstallSuccess();

    void onInstallFailed(int errorCode);
}

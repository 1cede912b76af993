/*
 * Downloads an APK through the system DownloadManager and reports to one replaceable listener.
 * download() either fails at once, finishes at once when a file named after the URL's hash already
 * exists, or enqueues a request and registers a ProgressObserver. On each change the observer
 * queries its download's row on the main thread and turns the status into started, progress,
 * paused, finished or failed callbacks. It unregisters itself once the download ends or
 * disappears. The shared flags downloading and enqueued keep a task from enqueuing twice.
 */
package app.download;

import ad.landing.remote.ActionHandler;
import app.sdk.HashUtil;
import app.sdk.Logger;
import app.sdk.android.AndroidUtils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 下载一个url,如果文件已经存在,直接通知下载完成
 */
public final class DownloadTask {
    public int status;
    /**
     * Set on the first running status and cleared when the download ends; DownloadRegistry reads
     * it to decide whether to call download().
     */
    public boolean downloading;
    /**
     * True from enqueue until success, failure or removal.
     */
    private boolean enqueued;
    public static final String BASE_DIR = "mimoDownload";
    private DownloadManager downloadManager;
    private long downloadId;
    private Context context;
    public String filePath;
    private DownloadListener listener;
    private Handler handler;

    public DownloadTask(Context context) {
        this.status = DownloadManager.STATUS_PENDING;
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloading = false;
        // Observer callbacks arrive on the main looper, so listener methods run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final void download(String url, String pkgName) {
        String downloadDir = ActionHandler.getDownloadDirectory(context);
        // A missing directory or empty URL fails immediately with code -100, the same code used
        // when the system reports failure.
        if (downloadDir == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onDownloadFailed(this, -100);
            }
            return;
        }

        // A download already enqueued and not yet ended is not enqueued again.
        if (enqueued) {
            return;
        }
        // If the file exists, checkIfFileExist has already told the listener it finished.
        boolean fileExists = checkIfFileExist(url);
        // 文件已经存在
        if (fileExists) {
            return;
        }

        // 发起下载请求
        DownloadManager.Request request = new
                DownloadManager.Request(Uri.parse(url));
        // 设置通知栏显示标题
        request.setTitle(TextUtils.isEmpty(pkgName) ? String.valueOf(System.currentTimeMillis()) : pkgName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Uses the URL's hash plus .apk as the file name, the same name checkIfFileExist and the
        // observer use to find the finished file.
        request.setDestinationInExternalFilesDir(context, BASE_DIR, HashUtil.hash(url) + ".apk");
        // 放入请求队列
        downloadId = downloadManager.enqueue(request);
        enqueued = true;
        // 注册内容观察者，实时监听下载进度
        ProgressObserver downloadChangeObserver = new ProgressObserver(downloadId, HashUtil.hash(url) + ".apk");
        // Descendant URIs are watched too, so onChange fires for other downloads; the observer
        // filters by its own id.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadChangeObserver);

    }

    private boolean checkIfFileExist(String url) {
        boolean fileExists = false;
        String downloadDir = ActionHandler.getDownloadDirectory(context);
        if (downloadDir != null) {
            String filePath = downloadDir + "/" + HashUtil.hash(url) + ".apk";
            fileExists = ActionHandler.fileExists(filePath);
            if (fileExists) {
                this.filePath = filePath;
                finish(filePath);
            }
        }
        return fileExists;
    }

    /**
     * Holds its own copy of the download id and file name; inside onChange, downloadId means this
     * copy, which shadows the task's field.
     */
    public final class ProgressObserver extends ContentObserver {

        private String fileName;
        private long downloadId;

        public ProgressObserver(long downloadId, String fileName) {
            super(handler);
            this.downloadId = downloadId;
            this.fileName = fileName;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Logger.debug("DownloadTask", "downloadStatus: ", downloadStatus);
                    switch (downloadStatus) {
                        case DownloadManager.STATUS_RUNNING:
                            Logger.debug("DownloadTask", "STATUS_RUNNING");
                            // The first running status only marks the start; progress is reported
                            // from the next change on.
                            if (downloading) {
                                Logger.debug("DownloadTask", "downloadedBytes: ", downloadedBytes, " totalBytes: ", totalBytes);
                                // Total size may not be known yet, so progress waits for a
                                // positive total; multiplying in long first avoids overflow, e.g.
                                // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                                if (totalBytes > 0) {
                                    notifyProgress((int) (downloadedBytes * 100L / totalBytes));
                                }
                            } else {
                                downloading = true;
                                notifyStarted();
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            notifyPaused();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading = false;
                            // Resetting the flags lets a later download() enqueue again.
                            downloadId = 0;
                            enqueued = false;
                            Logger.error("DownloadTask", "STATUS_SUCCESSFUL in");
                            String downloadDir = ActionHandler.getDownloadDirectory(context);
                            if (downloadDir != null) {
                                // The path is rebuilt from the download directory and hashed name,
                                // not read from the cursor.
                                filePath = downloadDir + "/" + fileName;
                                notifyFinished(filePath);
                            }
                            getContext().getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;
                            downloadId = 0;
                            enqueued = false;
                            notifyFailed();
                            getContext().getContentResolver().unregisterContentObserver(this);
                            break;
                    }
                    // Every status read, including pending ones the switch ignores, is stored.
                    status = downloadStatus;
                } else if (cursor != null && enqueued) {
                    // The download was removed: it has no status left to wait for.
                    downloading = false;
                    enqueued = false;
                    getContext().getContentResolver().unregisterContentObserver(this);
                }
            } catch (Exception e) {
                // Failures while reading the row are logged and swallowed, leaving the flags
                // unchanged.
                Logger.error("DownloadTask", "updateDownloadStatus e : ", e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Logger.error("DownloadTask", "updateDownloadStatus close exception e : ", e);
                }
            }
        }
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Installs only when a file exists at filePath, which is set when a finished download is found
     * or reported.
     */
    public final void checkAndInstall() {
        if (!ActionHandler.fileExists(filePath)) {
            return;
        }
        AndroidUtils.installApk(context, filePath);
    }

    /**
     * notify download started
     */
    private void notifyStarted() {
        if (listener != null) {
            listener.onDownloadStarted(this);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onDownloadProgressUpdated(this, progress);
        }
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onDownloadPaused(this);
        }
    }


    private void notifyFailed() {
        Logger.warn("DownloadTask", "notifyDownloadFailed");
        if (listener != null) {
            listener.onDownloadFailed(this, -100);
        }
    }

    private void notifyFinished(String filePath) {
        finish(filePath);
    }

    /**
     * Shared by the existing-file path and the completed download, so both reach the listener the
     * same way.
     */
    private void finish(String filePath) {
        if (listener != null) {
            listener.onDownloadFinished(this, filePath);
        }
    }
}

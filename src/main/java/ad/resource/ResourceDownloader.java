/*
 * download queues one task on the shared cached thread pool. That task runs fetch, which writes
 * the whole response body to filePath, and the boolean it returns decides whether the callback
 * hears onSuccess or onFailure with the URL.
 */
package ad.resource;

import ad.base.HttpRequest;
import ad.base.HttpUrlClient;
import ad.landing.remote.ActionHandler;

import android.content.Context;

import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.sdk.network.NetworkUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The resource downloader: fetches a URL with the SDK's HTTP GET into a file on the background
 * executor and reports the URL to its callback.
 */
public class ResourceDownloader {

	/**
	 * This must be set before a download finishes, because the background task calls it with no
	 * null check.
	 */
	public DownloadCallback callback;

	public ResourceDownloader(Context context) {
	}

	/**
	 * This only queues the work and returns at once, so the file is written and the callback is
	 * called later on a pool thread.
	 */
	public void download(final String url, final String filePath, boolean forced) {
		ExecutorHolder.executor.execute(new Runnable() {
			@Override
			public void run() {
				if (fetch(url, filePath)) {
					callback.onSuccess(url);
				} else {
					callback.onFailure(url);
				}
			}
		});
	}

	private static boolean fetch(String url, String filePath) {
		NetworkUtils response = new HttpUrlClient().execute(HttpRequest.parse(url));
		if (response == null || !response.isSuccess()) {
			Logger.error("CacheListener", "Download failed: ", url);
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			// The whole body is read into memory and then written in a single call.
			out.write(ActionHandler.readStream(response.getStream()));
			return true;
		} catch (Exception e) {
			Logger.error("CacheListener", "Download failed: " + url, e);
			return false;
		} finally {
			// This runs on both the success and the exception path, so the file stream gets closed
			// either way.
			ActionHandler.closeQuietly(out);
		}
	}
}

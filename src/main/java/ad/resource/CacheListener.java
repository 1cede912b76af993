package ad.resource;

import ad.landing.remote.ActionHandler;

import android.content.Context;

import app.sdk.ExecutorHolder;
import app.sdk.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The resource downloader: fetches a URL with an HTTP GET into a file on the background executor
 * and reports the URL to its callback.
 */
public class CacheListener {

	private Context context;

	public DownloadCallback callback;

	public CacheListener(Context context) {
		this.context = context.getApplicationContext();
	}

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
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.error("CacheListener", "Download ", url, " status ", code);
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(filePath);
			byte[] buffer = new byte[8 * 1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (Exception e) {
			Logger.error("CacheListener", "Download failed: " + url, e);
			return false;
		} finally {
			ActionHandler.closeQuietly(in);
			ActionHandler.closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

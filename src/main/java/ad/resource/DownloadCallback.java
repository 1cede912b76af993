package ad.resource;

/**
 * The downloader's result for one URL.
 */
public interface DownloadCallback {
	void onSuccess(String url);

	void onFailure(String url);
}

package ad.resource;

import app.sdk.HashUtil;
import app.sdk.Logger;

import java.io.File;

/**
 * The disk cache's resolver: each URL maps to a file named by its hash in the cache directory. A
 * download goes to a temporary file that verify() moves into place, so only finished files count
 * as cached. When the directory grows past maxBytes the oldest files are deleted.
 */
public final class CacheResolver {

	private File dir;
	private long maxBytes;

	private CacheResolver(File dir, long maxBytes) {
		this.dir = dir;
		this.maxBytes = maxBytes;
	}

	public static CacheResolver create(String dir, long maxBytes) {
		return new CacheResolver(new File(dir), maxBytes);
	}

	private File getFile(String url) {
		return new File(dir, HashUtil.hash(url));
	}

	/**
	 * The local path of a cached URL, or null when it is not cached.
	 */
	public String getCachedPath(String url) {
		File file = getFile(url);
		if (!file.isFile()) {
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Where the downloader writes the URL's content.
	 */
	public String getDownloadPath(String url) {
		return getFile(url).getAbsolutePath() + ".tmp";
	}

	/**
	 * Moves a finished download into the cache; a failed one is deleted. Returns whether the URL is
	 * now cached.
	 */
	public synchronized boolean verify(String url, boolean downloaded) {
		File tmp = new File(getDownloadPath(url));
		if (!downloaded || tmp.length() <= 0) {
			tmp.delete();
			return false;
		}
		File file = getFile(url);
		file.delete();
		if (!tmp.renameTo(file)) {
			Logger.error("CacheConfig", "Failed to move the download of ", url);
			tmp.delete();
			return false;
		}
		trim(file);
		return true;
	}

	/**
	 * Deletes the oldest cached files, never the one just added nor a download still
	 * in progress, until the cache fits.
	 */
	private void trim(File keep) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		while (total > maxBytes) {
			File oldest = null;
			for (File file : files) {
				if (file.exists() && !file.equals(keep) && !file.getName().endsWith(".tmp")
						&& (oldest == null || file.lastModified() < oldest.lastModified())) {
					oldest = file;
				}
			}
			if (oldest == null) {
				return;
			}
			total -= oldest.length();
			oldest.delete();
		}
	}
}

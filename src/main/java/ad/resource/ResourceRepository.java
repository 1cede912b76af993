/*
 * Coordinates resource downloads: download starts a job through the downloader unless the same URL
 * is already pending, and the RepositoryCallback wired in by the constructor clears the pending
 * entry and fans the outcome out to registered listeners. resolveUrl maps a source to its cached
 * path through the resolver. startDownload and both notify methods share the instance lock, so
 * listener callbacks run while it is held.
 */
package ad.resource;

import android.text.TextUtils;

import app.sdk.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResourceRepository {
	
	private CacheResolver resolver;
	private ResourceDownloader downloader;
	
	/**
	 * URLs with a download in flight; the callback removes an entry, after which the same URL can
	 * be downloaded again.
	 */
	private List<String> pending;
	
	private CopyOnWriteArraySet<ResourceListener> listeners;
	private DownloadCallback callback = new RepositoryCallback(this);

	public ResourceRepository(CacheResolver resolver, ResourceDownloader downloader) {
		this.resolver = resolver;
		this.downloader = downloader;
		
		this.pending = Collections.synchronizedList(new ArrayList<String>());
		this.listeners = new CopyOnWriteArraySet<ResourceListener>();
		
		// Hands the callback to the downloader so completions reach this repository.
		this.downloader.callback = callback;
	}

	/**
	 * Static accessors used by RepositoryCallback to reach private state.
	 */
	public static List<String> getPending(ResourceRepository repository) {
		return repository.pending;
	}

	public static void dispatchSuccess(ResourceRepository repository, String resource) {
		repository.notifySuccess(resource);
	}

	public static CacheResolver getResolver(ResourceRepository repository) {
		return repository.resolver;
	}

	public static void dispatchFailure(ResourceRepository repository, String resource) {
		repository.notifyFailure(resource);
	}
	
	public final synchronized void addListener(ResourceListener listener) {
		listeners.add(listener);
	}

	public final void download(String url) {
		startDownload(url, false);
	}
	
	/**
	 * An empty or null source gives null without asking the resolver.
	 */
	public final String resolveUrl(String src) {
		if (TextUtils.isEmpty(src)) {
			return null;
		}
		return resolver.getCachedPath(src);
	}
	
	public final synchronized void removeListener(ResourceListener listener) {
		listeners.remove(listener);
	}

	private synchronized void startDownload(String url, boolean forced) {
		if (!TextUtils.isEmpty(url)) {
			if (!pending.contains(url)) {
				pending.add(url);
				Logger.info("ResourceRepository", "Start to download resource: ",
						url);

				downloader.download(url, resolver.getDownloadPath(url), false);
			}
		}
	}

	private synchronized void notifySuccess(String resource) {
		Logger.info("ResourceRepository", "Download resource successful: ",
				resource);

		// The copy-on-write set iterates over a snapshot, so a listener may add or remove
		// listeners during its callback.
		for (ResourceListener listener : listeners) {
			if (listener != null) {
				listener.onSuccess(resource);
			}
		}
	}

	private synchronized void notifyFailure(String resource) {
		Logger.error("ResourceRepository", "Download resource failed: "
				+ resource);

		for (ResourceListener listener : listeners) {
			if (listener != null) {
				listener.onFailure(resource);
			}
		}
	}
	
	public interface ResourceListener {
		void onSuccess(String resource);

		void onFailure(String resource);
	}
}

/*
 * Process-wide singleton over ResourceRepository. init builds it once under double-checked
 * locking, with a disk cache directory under the app's files directory limited to 100 MiB and a
 * downloader made from the given Context. getInstance only reads the field, so it returns null
 * until init has run.
 */
package ad.resource;

import android.content.Context;

import java.io.File;

/**
 * 广告资源缓存
 */
public class AdResourceCache extends ResourceRepository {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees the fully
     * built instance.
     */
    private static volatile AdResourceCache sInstance;

    public static AdResourceCache getInstance() {
        return sInstance;
    }

    private AdResourceCache(CacheResolver resolver, ResourceDownloader downloader) {
        super(resolver, downloader);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (AdResourceCache.class) {
                if (sInstance == null) {
                    File diskCacheDir = new File(context.getFilesDir(), "mimo_res");
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // The limit works out to 100 × 1024 × 1024 = 104,857,600 bytes, computed as a
                    // long because of 100L.
                    CacheResolver resolver = CacheResolver.create(diskCacheDir.getAbsolutePath(), 100L * 1024 * 1024);
                    ResourceDownloader downloader = new ResourceDownloader(context);
                    sInstance = new AdResourceCache(resolver, downloader);
                }
            }
        }
    }
}

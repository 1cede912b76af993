/*
 * Loads banner ads through the shared AdResourceCache and counts GET lines in the stub server's
 * request log. The count shows that an image is fetched once, kept under files/mimo_res and stored
 * nowhere when its download fails. A separate ResourceRepository over its own rule_cache
 * directory, with a 1100-byte CacheResolver limit, shows eviction by file age. The listener added
 * through recorder fills calls, which the tests wait on.
 */
package ad.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.mimo.sdk.BannerAd;

import host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Job 11: an ad's image is downloaded once into the disk cache and then served from it. */
public class AdResourceCacheTest extends HostTest {

    private void loadBanner() throws Exception {
        // Cleared so each load is judged alone: it must answer with onBannerAdLoadSuccess and
        // nothing else.
        calls.clear();
        new BannerAd().loadAd("YOUR_BANNER_POS_ID", recorder(BannerAd.BannerLoadListener.class));
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("onBannerAdLoadSuccess"), calls);
    }

    @Test
    public void imageIsDownloadedOnceAndResolvedToTheCachedFile() throws Exception {
        String get = "GET /assets/banner.png";
        // Counted relative to earlier requests because the server log is shared; two loads may add
        // only one fetch.
        int before = Collections.frequency(server.requests(), get);
        loadBanner();
        loadBanner();
        assertEquals(before + 1, Collections.frequency(server.requests(), get));
        String path = AdResourceCache.getInstance().resolveUrl(server.baseUrl() + "/assets/banner.png");
        File cached = new File(path);
        // The cached copy lives under the application's files dir, in mimo_res.
        assertTrue(path.startsWith(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mimo_res").getPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/assets/banner.png").toPath()),
                Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void failedDownloadLeavesNothingAndIsTriedAgain() throws Exception {
        AdResourceCache cache = AdResourceCache.getInstance();
        cache.addListener(recorder(ResourceRepository.ResourceListener.class));
        String url = server.baseUrl() + "/assets/rule_cache_missing.png";
        String get = "GET /assets/rule_cache_missing.png";
        // Asked twice while in flight: one download, one answer. Holding the pending list keeps the
        // first download from ending before the second call.
        synchronized (ResourceRepository.getPending(cache)) {
            cache.download(url);
            cache.download(url);
        }
        // Both calls together produce one onFailure.
        waitFor(() -> calls.size() == 1);
        assertEquals(1, Collections.frequency(server.requests(), get));
        assertEquals(Collections.singletonList("onFailure"), calls);
        // A failed download leaves no mapping and, per the next check, no partial file in the
        // cache directory.
        assertNull(cache.resolveUrl(url));
        assertArrayEquals(new String[0], new File(RuntimeEnvironment.getApplication().getFilesDir(), "mimo_res").list());
        // The failure is not remembered: downloading again reaches the server a second time.
        cache.download(url);
        waitFor(() -> calls.size() == 2);
        assertEquals(2, Collections.frequency(server.requests(), get));
    }

    @Test
    public void growingPastTheLimitEvictsTheOldestButKeepsTheNewFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rule_cache");
        dir.mkdirs();
        // Limit of 1100 bytes, set against the asset sizes listed below.
        ResourceRepository repo = new ResourceRepository(CacheResolver.create(dir.getPath(), 1100),
                new ResourceDownloader(RuntimeEnvironment.getApplication()));
        repo.addListener(recorder(ResourceRepository.ResourceListener.class));
        String[] urls = new String[4];
        String[] names = {"banner.png", "template.png", "native_icon.png", "splash.png"}; // 474, 541, 260, 1793 bytes
        for (int i = 0; i < 4; i++) {
            urls[i] = server.baseUrl() + "/assets/" + names[i];
            repo.download(urls[i]);
            int done = i + 1;
            waitFor(() -> calls.size() == done);
            if (i == 1) {
                // The template is made the older of the two, though downloaded second.
                new File(repo.resolveUrl(urls[1])).setLastModified(System.currentTimeMillis() - 60000);
            } else if (i == 2) {
                // After the icon, 474 + 541 + 260 = 1275 bytes exceed 1100; removing the template,
                // made oldest, leaves 734, so the banner and the icon stay.
                assertNull(repo.resolveUrl(urls[1]));
                assertNotNull(repo.resolveUrl(urls[0]));
                assertNotNull(repo.resolveUrl(urls[2]));
            }
        }
        // The new file alone is past the limit: all others go, it stays.
        assertEquals(Collections.nCopies(4, "onSuccess"), calls);
        // With 1793 bytes the splash is past 1100 by itself; the banner and the icon are evicted,
        // yet the newest file is kept, so the directory lists only it.
        assertArrayEquals(new String[] {new File(repo.resolveUrl(urls[3])).getName()}, dir.list());
    }
}

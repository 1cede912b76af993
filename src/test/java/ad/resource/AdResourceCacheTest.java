package ad.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        calls.clear();
        new BannerAd().loadAd("YOUR_BANNER_POS_ID", recorder(BannerAd.BannerLoadListener.class));
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("onBannerAdLoadSuccess"), calls);
    }

    @Test
    public void imageIsDownloadedOnceAndResolvedToTheCachedFile() throws Exception {
        String get = "GET /assets/banner.png";
        int before = Collections.frequency(server.requests(), get);
        loadBanner();
        loadBanner();
        assertEquals(before + 1, Collections.frequency(server.requests(), get));
        String path = AdResourceCache.getInstance().resolveUrl(server.baseUrl() + "/assets/banner.png");
        File cached = new File(path);
        assertTrue(path.startsWith(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mimo_res").getPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/assets/banner.png").toPath()),
                Files.readAllBytes(cached.toPath()));
    }
}

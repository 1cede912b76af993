package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ad.resource.AdResourceCache;
import app.sdk.AppContext;
import app.sdk.ExecutorHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;
import com.xiaomi.analytics.Tracker;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.adserver.StubAdServer;

/**
 * The host's side of every test: Robolectric starts MiApplication from the manifest, the SDK talks
 * to the stand-in ad server, and MediaPlayer plays any data source for six seconds. HOST_LOG=1 in
 * the environment prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected static StubAdServer server;
    /** What the test's listeners heard, in order. */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (System.getenv("HOST_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = StubAdServer.start();
        }
        System.setProperty("mimo.server", server.fetchAdsUrl());
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(6000, 0);
            }
        });
        Tracker.TRACKED.clear();
        // Each test has a new application and files dir; the cache is made again in it.
        ReflectionHelpers.setStaticField(AdResourceCache.class, "sInstance", null);
        AdResourceCache.init(AppContext.getContext());
    }

    /** The SDK's background work posts to the main looper: let it end in this test, not the next. */
    @After
    public void settle() throws Exception {
        waitFor(() -> ((ThreadPoolExecutor) ExecutorHolder.executor).getActiveCount() == 0);
    }

    /**
     * A listener of the given type that adds the name of each call it gets to calls, and the error
     * code after the name of a failure: "onAdLoadFailed 1001".
     */
    protected <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(calls, args);
                    }
                    boolean coded = args != null && args.length > 0 && args[0] instanceof Integer;
                    calls.add(coded ? method.getName() + " " + args[0] : method.getName());
                    return null;
                }));
    }

    /** The stand-in server's reply for this placement, from its data file. */
    protected static String dataReply(String upId) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/ads/" + upId + ".json")), "UTF-8");
    }

    /** Whether the ad event reporter tracked this event of this placement in this test. */
    protected static boolean tracked(String upId, String event) {
        return trackedRecord("mimosdk_adfeedback ", "{e=" + event + ",", "upId=" + upId + ",");
    }

    /** Whether a record tracked in this test starts so and holds every part. */
    protected static boolean trackedRecord(String start, String... parts) {
        for (String record : Tracker.TRACKED.toArray(new String[0])) {
            boolean all = record.startsWith(start);
            for (String part : parts) {
                all &= record.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the next activity the application starts and returns its intent. */
    protected static Intent started() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Waits for the ad's landing page to open in the SDK's WebViewActivity. */
    protected static void assertLandingOpened() throws Exception {
        Intent landing = started();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/assets/landing.html", landing.getStringExtra("url"));
    }

    /** Runs the main looper, with the background threads going on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * An asset URL at a socket of this test, which takes the download's request and holds it
     * unanswered; closing it fails the download and waits until the SDK has heard so.
     */
    protected static final class HeldDownload implements AutoCloseable {
        private final ServerSocket socket;
        private Socket request;
        public final String url;

        public HeldDownload() throws IOException {
            socket = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
            socket.setSoTimeout(20);
            url = "http://localhost:" + socket.getLocalPort() + "/held.png";
        }

        /** Waits until the download has asked for the asset. */
        public void asked() throws Exception {
            waitFor(() -> {
                try {
                    request = socket.accept();
                    return true;
                } catch (SocketTimeoutException e) {
                    return false;
                }
            });
        }

        @Override
        public void close() throws Exception {
            if (request != null) {
                request.close();
            }
            socket.close();
            waitFor(() -> ((ThreadPoolExecutor) ExecutorHolder.executor).getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Robolectric keeps an activity's window hidden; the impression monitors need it shown. */
    public static void showWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

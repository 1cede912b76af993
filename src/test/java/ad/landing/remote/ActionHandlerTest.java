/*
 * Drives an ActionHandler built on the Robolectric application with ad JSON parsed by Gson, and
 * checks three things for each click: which intent it starts, which requests reach the shadow
 * DownloadManager and which records its reporter writes. Download clicks go through request, which
 * waits for the n-th enqueued request. They then go through finish, which writes the file, sets
 * the shadow status and notifies the downloads URI. Receiver counts taken at the start of a test
 * are compared at the end, so every receiver added for an install must be gone once it succeeds.
 * The FileProvider cache is cleared before each test so file URIs come from the current
 * application.
 */
package ad.landing.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import ad.model.BaseAdInfo;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.AdEventReporter;

import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import host.HostTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Job 19: what a click on each kind of ad starts, and the install receivers. */
public class ActionHandlerTest extends HostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    /**
     * One handler per test instance; its reporter tags every record with "click_test", the prefix
     * waitForEvent matches, so events from handlers built with another tag never satisfy it.
     */
    private final ActionHandler<BaseAdInfo> handler =
            new ActionHandler<>(app, new AdEventReporter<>(app, "click_test"));
    private final DownloadManager downloads = app.getSystemService(DownloadManager.class);

    /** The support FileProvider keeps the first test's files dir for the whole JVM. */
    @Before
    public void forgetEarlierFilesDir() {
        // Clearing the static map forces the next FileProvider lookup to build its paths again
        // from the current application instead of reusing an earlier one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /**
     * Used only for clicks expected to open something at once; download clicks call handleClick
     * directly because nothing starts until the download ends.
     */
    private Intent click(String json) throws Exception {
        handler.handleClick(ad(json));
        return started();
    }

    /**
     * Gson's fromJson reads leniently, which lets the tests write unquoted keys and single-quoted
     * strings.
     */
    private static BaseAdInfo ad(String json) {
        return GsonHolder.getGson().fromJson(json, BaseAdInfo.class);
    }

    private static void waitForEvent(AdEvent event, int adId) throws Exception {
        // For adId 4 the prefix ends in "adId=4,", and the trailing comma keeps it from also
        // matching adId 40 or 41.
        String record = "click_test com.miui.systemAdSolution {e=" + event + ", v=" + event.getValue() + ", adId=" + adId + ",";
        waitFor(() -> trackedRecord(record));
    }

    /** Waits for the count-th download request and returns it. */
    private DownloadManager.Request request(int count) throws Exception {
        // Waiting on the count alone is not enough, so settle lets the enqueue finish before the
        // query runs.
        waitFor(() -> shadowOf(downloads).getRequestCount() == count);
        settle();
        Cursor cursor = downloads.query(new DownloadManager.Query());
        long last = 0;
        // Takes the largest COLUMN_ID as the newest request, so request(2) returns the second
        // download rather than the first; on an empty cursor last stays 0.
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            last = Math.max(last, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return shadowOf(downloads).getRequest(last);
    }

    /** Ends the download so; a successful one leaves its file. */
    private File finish(DownloadManager.Request request, int status) throws Exception {
        // The destination URI is the one the handler put on the request, so the file lands where
        // the handler will look for it.
        File apk = new File(shadowOf(request).getDestination().getPath());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // One byte is enough for the file to exist; a failed download writes nothing, so no
            // file is left.
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(1);
            }
        }
        shadowOf(request).setStatus(status);
        // The status is set first and only then is the URI notified, so anything reacting to the
        // change reads the final status.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        return apk;
    }

    private void canView(String url) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.applicationInfo = new ApplicationInfo();
        // The activity and its application share one package name, which is what the resolved
        // target reports.
        viewer.activityInfo.packageName = viewer.activityInfo.applicationInfo.packageName = "com.stub.viewer";
        viewer.activityInfo.name = "com.stub.viewer.View";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    @Test
    public void clicksOpenPageDeepLinkAppDownloadAndMarket() throws Exception {
        // Taken before any click so the later comparisons prove the download and market listeners
        // unregister themselves.
        int receivers = shadowApp.getRegisteredReceivers().size();
        String landing = server.baseUrl() + "/assets/landing.html";
        // targetType 1 with only a landing page opens the SDK's web activity, carrying the url and
        // the ex value as passBack.
        Intent page = click("{id:1,targetType:1,ex:'e1',landingPageUrl:'" + landing + "'}");
        assertEquals(new ComponentName(app, WebViewActivity.class), page.getComponent());
        assertEquals(landing, page.getStringExtra("url"));
        assertEquals("e1", page.getStringExtra("passBack"));
        waitForEvent(AdEvent.APP_H5_LAUNCH_START, 1);

        // No system ad service: the deep link goes to whatever views it.
        canView("stubapp://open");
        Intent deepLink = click("{id:2,targetType:1,deeplink:'stubapp://open',landingPageUrl:'" + landing + "'}");
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("stubapp://open", deepLink.getDataString());
        waitForEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, 2);

        PackageInfo game = new PackageInfo();
        game.packageName = "com.stub.game";
        // An installed package with a main activity and a launcher filter is what lets a
        // targetType 2 click start it directly.
        packages.installPackage(game);
        ComponentName main = new ComponentName("com.stub.game", "com.stub.game.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        assertEquals(main, click("{id:3,targetType:2,packageName:'com.stub.game'}").getComponent());
        waitForEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, 3);

        // An app with no landing page: DownloadManager fetches the APK, then the installer opens it.
        String apkUrl = server.baseUrl() + "/assets/stub.apk";
        handler.handleClick(ad("{id:4,targetType:2,packageName:'com.stub.apk',actionUrl:'" + apkUrl + "'}"));
        DownloadManager.Request request = request(1);
        assertEquals(apkUrl, shadowOf(request).getUri().toString());
        File apk = finish(request, DownloadManager.STATUS_SUCCESSFUL);
        // The install intent is read only after finish, since the status change is what starts it;
        // its data is a content URI under the app's ".fileprovider" authority.
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        waitForEvent(AdEvent.APP_DOWNLOAD_SUCCESS, 4);
        // Package-added for the downloaded package reports the install for ad 4 and, as the wait
        // below shows, deletes the APK it installed from.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.apk")));
        waitForEvent(AdEvent.APP_INSTALL_SUCCESS, 4);
        waitFor(() -> !apk.exists());
        // Same count as at the start: the download and install receivers are all unregistered
        // again.
        assertEquals(receivers, shadowApp.getRegisteredReceivers().size());

        // A market link: the market's own download needs its package; without it the link opens.
        canView("market://details?id=com.stub.market");
        // No market package is installed, so the market URL is simply viewed through the stub
        // viewer.
        Intent market = click("{id:5,targetType:2,packageName:'com.stub.market',landingPageUrl:'market://details?id=com.stub.market'}");
        assertEquals("market://details?id=com.stub.market", market.getDataString());
        Intent result = new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        // The market's install-result broadcast carrying an error code is reported as an install
        // failure for ad 5.
        app.sendBroadcast(result.putExtra("packageName", "com.stub.market").putExtra("errorCode", 3));
        waitForEvent(AdEvent.APP_INSTALL_FAIL, 5);
        // A later package-added is still reported as success, so a reported failure does not stop
        // the listening.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.market")));
        waitForEvent(AdEvent.APP_INSTALL_SUCCESS, 5);
        assertEquals(receivers, shadowApp.getRegisteredReceivers().size());
    }

    @Test
    public void clicksFallBackToThePageOpenOutsideOrFailToLaunch() throws Exception {
        String landing = server.baseUrl() + "/assets/landing.html";
        // A deep link nothing views: the landing page opens in the SDK's page instead.
        handler.handleClick(ad("{id:6,targetType:1,deeplink:'stubapp://none',landingPageUrl:'" + landing + "'}"));
        assertLandingOpened();

        // A page meant for the browser, and one that is no web page, open outside the SDK.
        canView(landing);
        // jumpTargetType "browser" sends the landing page to a VIEW intent; canView on the landing
        // URL gives that intent a target.
        Intent browser = click("{id:7,targetType:1,jumpTargetType:'browser',landingPageUrl:'" + landing + "'}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(landing, browser.getDataString());
        canView("stubapp://page");
        // A landing URL that is no http page is viewed outside as well.
        assertEquals("stubapp://page", click("{id:8,targetType:1,landingPageUrl:'stubapp://page'}").getDataString());

        // An installed app with nothing to launch: the launch fails and nothing opens.
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.stub.service";
        packages.installPackage(noLauncher);
        handler.handleClick(ad("{id:9,targetType:2,packageName:'com.stub.service',landingPageUrl:'" + landing + "'}"));
        // The package is installed but has no launcher activity, so the launch fails for ad 9.
        waitForEvent(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, 9);
        // No fallback to the landing page either, even though the ad carries one.
        assertNull(shadowApp.peekNextStartedActivity());
    }

    @Test
    public void failedDownloadIsReportedAndAFinishedOneInstallsAgainWithoutDownloading() throws Exception {
        // One JSON string reused throughout, so every click refers to the same ad id, package and
        // download URL.
        String apk = "{id:10,targetType:2,packageName:'com.stub.apk',actionUrl:'" + server.baseUrl() + "/assets/stub.apk'}";
        // Clicked again before the download runs: it is not enqueued twice.
        BaseAdInfo first = ad(apk);
        handler.handleClick(first);
        DownloadManager.Request failing = request(1);
        ActionHandler.performClick(handler, first);
        // The second click, made while the first request is still pending, adds no request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Failing the pending request is reported as a download failure for ad 10.
        finish(failing, DownloadManager.STATUS_FAILED);
        waitForEvent(AdEvent.APP_DOWNLOAD_FAIL, 10);
        // Another handler clicks the same ad meanwhile: it hears the download's end and installs.
        BaseAdInfo again = ad(apk);
        handler.handleClick(again);
        // After the failure a new click is allowed to enqueue again, making the second request.
        DownloadManager.Request succeeding = request(2);
        ActionHandler.performClick(new ActionHandler<>(app, new AdEventReporter<>(app, "click_other")), again);
        finish(succeeding, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/vnd.android.package-archive", started().getType());
        // The success is recorded under "click_other", the tag of the handler that enqueued
        // nothing.
        waitFor(() -> trackedRecord("click_other com.miui.systemAdSolution {e=" + AdEvent.APP_DOWNLOAD_SUCCESS + ","));

        // Not installed yet: a second click installs the file it has, and so does a new handler.
        handler.handleClick(ad(apk));
        assertEquals("application/vnd.android.package-archive", started().getType());
        new ActionHandler<>(app, new AdEventReporter<>(app, "click_test")).handleClick(ad(apk));
        assertEquals("application/vnd.android.package-archive", started().getType());
        // Two requests in all: neither the repeated clicks nor the new handler enqueued a third.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }
}

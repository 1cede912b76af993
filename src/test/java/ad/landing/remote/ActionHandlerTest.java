package ad.landing.remote;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

/** Job 19: what a click on each kind of ad starts, and the install receivers. */
public class ActionHandlerTest extends HostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private final ActionHandler<BaseAdInfo> handler =
            new ActionHandler<>(app, new AdEventReporter<>(app, "click_test"));

    private Intent click(String json) throws Exception {
        handler.handleClick(GsonHolder.a().fromJson(json, BaseAdInfo.class));
        return started();
    }

    private static void waitForEvent(AdEvent event, int adId) throws Exception {
        String record = "click_test com.miui.systemAdSolution {e=" + event + ", v=" + event.getValue() + ", adId=" + adId + ",";
        waitFor(() -> trackedRecord(record));
    }

    private void canView(String url) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.applicationInfo = new ApplicationInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.applicationInfo.packageName = "com.stub.viewer";
        viewer.activityInfo.name = "com.stub.viewer.View";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    @Test
    public void clicksOpenPageDeepLinkAppDownloadAndMarket() throws Exception {
        int receivers = shadowApp.getRegisteredReceivers().size();
        String landing = server.baseUrl() + "/assets/landing.html";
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
        handler.handleClick(GsonHolder.a().fromJson("{id:4,targetType:2,packageName:'com.stub.apk',actionUrl:'"
                + apkUrl + "'}", BaseAdInfo.class));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        cursor.moveToFirst();
        DownloadManager.Request request = shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(apkUrl, shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        waitForEvent(AdEvent.APP_DOWNLOAD_SUCCESS, 4);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.apk")));
        waitForEvent(AdEvent.APP_INSTALL_SUCCESS, 4);
        waitFor(() -> !apk.exists());
        assertEquals(receivers, shadowApp.getRegisteredReceivers().size());

        // A market link: the market's own download needs its package; without it the link opens.
        canView("market://details?id=com.stub.market");
        Intent market = click("{id:5,targetType:2,packageName:'com.stub.market',landingPageUrl:'market://details?id=com.stub.market'}");
        assertEquals("market://details?id=com.stub.market", market.getDataString());
        Intent result = new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        app.sendBroadcast(result.putExtra("packageName", "com.stub.market").putExtra("errorCode", 3));
        waitForEvent(AdEvent.APP_INSTALL_FAIL, 5);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.stub.market")));
        waitForEvent(AdEvent.APP_INSTALL_SUCCESS, 5);
        assertEquals(receivers, shadowApp.getRegisteredReceivers().size());
    }
}

/*
 * Handles a click on an ad, choosing among opening the installed app, a deep link, an app
 * download, a market install or a landing page. It also holds helpers for files, streams, query
 * strings and device or user JSON. handleClick hands the ad to ClickTask on the shared executor,
 * so performClick and the receiver registrations it makes run off the caller's thread.
 * performClick stores the ad in the adInfo field. AdDownloadListener and PackageInstallReceiver
 * then read that field to report download and install events, so each event names the most
 * recently clicked ad. The two receivers are registered lazily during a click, and they are
 * released by destroy, by unregisterMarketReceiver, or by the install receiver itself once the
 * package arrives.
 */
package ad.landing.remote;

import ad.base.NameValuePair;
import ad.model.BaseAdInfo;
import app.action.OpenUrlHandler;
import app.device.DeviceSignature;
import app.download.DownloadListener;
import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.download.MarketInstallReceiver;
import app.sdk.diagnosis.AdEventReporter;
import app.sdk.AppContext;
import app.sdk.DeviceIdHelper;
import app.sdk.ExecutorHolder;
import app.sdk.HashUtil;
import app.sdk.Logger;
import app.sdk.android.AndroidUtils;
import app.sdk.diagnosis.AdEvent;
import app.sdk.network.NetworkUtils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.miui.zeus.mimo.sdk.utils.clientinfo.AdvertisingIdHelper;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class ActionHandler<T extends BaseAdInfo>
{
    /**
     * Registered at most once per handler, the first time a click reaches the market path with a
     * non-empty URL; it is null again after release and unregistering.
     */
    private MarketInstallReceiver marketReceiver;
    private Context context;
    /**
     * A single instance serves every download this handler starts, and it reports events against
     * whatever adInfo holds when the callback fires.
     */
    private DownloadListener downloadListener = new AdDownloadListener(null);
    private AdEventReporter<T> eventReporter;
    /**
     * Built from the global AppContext rather than the constructor argument; handleDeepLink tries
     * it before falling back to openUrl.
     */
    private RemoteInstallProxy deepLinkHelper;
    /**
     * Kept across clicks so a repeated click neither starts a second download while one is running
     * nor re-downloads a file that already finished.
     */
    private DownloadTask downloadTask;
    /**
     * Set at the start of every performClick; the receivers and download callbacks read it later,
     * so it must be non-null before either receiver is registered.
     */
    private T adInfo;
    /**
     * Listens for package add and replace broadcasts; it clears itself through
     * clearInstallReceiver once the ad's package is installed.
     */
    private PackageInstallReceiver installReceiver;

    public ActionHandler(Context context, AdEventReporter<T> eventReporter)
    {
        // Keeping only the application context lets the receivers and activity launches outlive
        // the caller's activity without holding it.
        this.context = context.getApplicationContext();
        this.eventReporter = eventReporter;
        deepLinkHelper = new RemoteInstallProxy(AppContext.getContext());
    }

    public final void handleClick(final T adInfo)
    {
        // All click work runs on the executor, so the network, package and receiver calls in
        // performClick never block the caller's thread.
        ExecutorHolder.executor.execute(new ClickTask(this, adInfo));
    }

    /**
     * Releases both receivers; a handler that had no click reach the download path has neither
     * registered, and the null checks make repeat calls harmless.
     */
    public final void destroy()
    {
        try
        {
            if (this.marketReceiver != null)
            {
                // The market receiver is released before it is unregistered; the field is nulled
                // only after both steps succeed.
                this.marketReceiver.release();
                this.context.unregisterReceiver(this.marketReceiver);
                this.marketReceiver = null;
            }
            if (this.installReceiver != null)
            {
                this.context.unregisterReceiver(this.installReceiver);
                this.installReceiver = null;
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so if the first unregister throws, the install
            // receiver is not touched in this call.
            Logger.error("CommonActionHandler", "destroy");
        }
    }
    
    /**
     * Opens the SDK's in-app web view for a landing page URL; an empty URL does nothing and any
     * launch failure is only logged.
     */
    private static void startWebActivity(Context context, String url, BaseAdInfo adInfo)
    {
        try
        {
            if (TextUtils.isEmpty(url))
            {
                return;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            // The context here is the application context, which requires NEW_TASK to start an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            extras.putString("url", url);
            extras.putString("config", "mimosdk_adfeedback");
            if (adInfo != null)
            {
                // The ad's extra data is passed back to the web view unchanged under the passBack
                // key.
                extras.putString("passBack", adInfo.getEx());
            }
            intent.putExtras(extras);

            Logger.warn("CommonActionHandler", "startWebActivity");
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            Logger.error("CommonActionHandler", "showWebActivity", e);
        }
    }

    /**
     * Called by the install receiver once the package is installed, so the market result broadcast
     * stops being delivered; it does nothing when nothing is registered.
     */
    public final void unregisterMarketReceiver()
    {
        try
        {
            if (marketReceiver != null)
            {
                marketReceiver.release();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
        }
        catch (Exception e)
        {
            Logger.error("CommonActionHandler", "unRegisterMarketReceiver", e);
        }
    }
    
    /**
     * Deletes children before their parent, because a directory must be empty before delete
     * succeeds; a null file does nothing and failed deletes are ignored.
     */
    public static void deleteRecursively(File file)
    {
        if (file == null)
        {
            return;
        }

        if (file.isDirectory())
        {
            // listFiles can return null on an I/O error, in which case only the directory itself
            // is attempted.
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File child : files)
                {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Returns the mimoDownload folder under the app's external files directory, creating it and
     * any parents on first use.
     */
    public static String getDownloadDirectory(Context context)
    {
        File downloadDir = new File(context.getExternalFilesDir(null).getAbsolutePath(), "mimoDownload");
        if (!downloadDir.exists())
        {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath();
    }

    /**
     * Closes and logs any exception instead of throwing, so it can be used in finally blocks; null
     * is ignored.
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (Exception e)
        {
            Logger.error("IOUtils", "closeSafely Exception:", e);
        }
    }

    /**
     * Reads the stream to its end in 8 KiB chunks and returns every byte read, or null if a read
     * fails; both streams are always closed.
     */
    public static byte[] readStream(InputStream inputStream)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;

        try
        {
            // The loop stops on -1 at end of stream and also on a read of 0 bytes.
            while ((count = inputStream.read(buffer, 0, buffer.length)) > 0)
            {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        }
        catch (Exception e)
        {
            Logger.error("IOUtils", "readInputStream Exception:", e);
            return null;
        }
        finally
        {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Runs on the executor thread via ClickTask. Download-target ads whose package is installed
     * launch the app and return. Uninstalled ones download or go to the market, falling back to
     * the landing page only if the market intent could not start. Other ads with a deep link try
     * it first. Everything that does not return early ends in the landing-page step at the bottom.
     */
    public static void performClick(ActionHandler handler, BaseAdInfo adInfo) {
        if (adInfo == null) {
            Logger.error("CommonActionHandler", "no handle click, adInfo is null");
            return;
        }
        // Stored before any receiver is registered so their callbacks always find an ad.
        handler.adInfo = adInfo;
        // Read now because the landing-page step at the end uses it to choose between the in-app
        // web view and openUrl.
        boolean opensInBrowser = TextUtils.equals("browser", adInfo.getJumpTargetType());
        String url;
        if (adInfo.isDownloadTarget()) {
            if (AndroidUtils.isPackageInstalled(handler.context, adInfo.getPackageName())) {
                // A successful deep link counts as the launch. Only when handleDeepLink fails is
                // the app opened by package name, with start and then success or fail reported.
                if (!handler.handleDeepLink(adInfo)) {
                    handler.eventReporter.report(AdEvent.APP_LAUNCH_START_PACKAGENAME, adInfo, null);
                    if ((adInfo.getPackageName() != null) && (AndroidUtils.launchApp(handler.context, adInfo.getPackageName()))) {
                        handler.eventReporter.report(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null);
                        return;
                    }
                    handler.eventReporter.report(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, null);
                    return;
                } else if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                    handler.eventReporter.report(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null);
                    return;
                } else {
                    handler.eventReporter.report(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo, null);
                    return;
                }
            } else {
                // Float card data, when present, takes priority over the landing page as the
                // market URL.
                if (!TextUtils.isEmpty(adInfo.getFloatCardData())) {
                    url = adInfo.getFloatCardData();
                } else {
                    url = adInfo.getLandingPageUrl();
                }
                // Registered before any download or market launch, so the install broadcast is
                // caught whichever path installs the app.
                if (handler.installReceiver == null)
                {
                    IntentFilter installFilter = new IntentFilter();
                    installFilter.addAction("android.intent.action.PACKAGE_ADDED");
                    installFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                    installFilter.addDataScheme("package");
                    handler.installReceiver = handler.new PackageInstallReceiver();
                    handler.context.registerReceiver(handler.installReceiver, installFilter);
                }
                // With no URL the APK is downloaded directly, and no market or landing-page step
                // follows.
                if (TextUtils.isEmpty(url)) {
                    // A running download is left alone, so repeated clicks during a download do
                    // nothing.
                    if ((handler.downloadTask == null) || (!handler.downloadTask.downloading)) {
                        // A finished download whose file is still present is reused instead of downloading again
                        if ((handler.downloadTask != null) && (handler.downloadTask.status == DownloadManager.STATUS_SUCCESSFUL) && (fileExists(handler.downloadTask.filePath))) {
                            handler.downloadTask.checkAndInstall();
                            return;
                        }
                        // The registry supplies the task, which reports through the shared
                        // downloadListener.
                        handler.downloadTask = DownloadRegistry.getInstance().obtainTask(handler.context, adInfo, handler.downloadListener);
                    }
                    return;
                }
                String packageName = adInfo.getPackageName();
                // The market receiver carries the package name so it can relate market install
                // results to this ad.
                if ((handler.downloadListener != null) && (handler.marketReceiver == null))
                {
                    IntentFilter marketFilter = new IntentFilter();
                    marketFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
                    handler.marketReceiver = new MarketInstallReceiver(packageName);
                    handler.marketReceiver.setListener(handler.downloadListener);
                    handler.context.registerReceiver(handler.marketReceiver, marketFilter);
                }
                // Returns only when the market intent actually started; otherwise control drops to
                // the landing-page step with url replaced by the landing page URL.
                if (handler.startMarketDownload(url)) {
                    return;
                }
            }
        } else if (!TextUtils.isEmpty(adInfo.getDeeplink())) {
            // On deep link failure nothing is reported here and the landing page is tried next.
            if (handler.handleDeepLink(adInfo))
            {
                handler.eventReporter.report(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo, null);
                return;
            }
        }
        url = adInfo.getLandingPageUrl();
        if (!TextUtils.isEmpty(url))
        {
            handler.eventReporter.report(AdEvent.APP_H5_LAUNCH_START, adInfo, null);
            // Network URLs open in the in-app web view unless the ad asks for the browser. A
            // browser target, or a URL whose scheme is not http or https, goes to OpenUrlHandler
            // with no package name.
            if ((URLUtil.isNetworkUrl(url)) && (!opensInBrowser)) {
                startWebActivity(handler.context, url, adInfo);
            } else {
                handler.openUrl(adInfo.getLandingPageUrl(), null);
            }
        }
    }

    /**
     * Turns download and install callbacks into ad events for the owner's current ad, and logs
     * each one.
     */
    public class AdDownloadListener
            implements DownloadListener
    {
        private DownloadListener listener;
        private ActionHandler owner;

        public AdDownloadListener(DownloadListener delegate)
        {
            owner = ActionHandler.this;
            // The constructor argument is not stored, so listener stays null and each forwarding
            // check below is skipped.
            listener = null;
        }

        @Override
        public final void onInstallStart()
        {
            Logger.debug("CommonActionHandler", "onInstallStart");
            getEventReporter(owner).report(AdEvent.APP_INSTALL_START, getAdInfo(owner), null);
        }

        @Override
        public final void onInstallFailed(int code)
        {
            Logger.error("CommonActionHandler", "onInstallFailed code=" + code);
            getEventReporter(owner).report(AdEvent.APP_INSTALL_FAIL, getAdInfo(owner), null);
        }

        @Override
        public final void onDownloadPaused(DownloadTask task)
        {
            Logger.debug("CommonActionHandler", "onDownloadPaused");
            if (listener != null) {
                listener.onDownloadPaused(task);
            }
        }

        @Override
        public final void onDownloadFailed(DownloadTask task, int code)
        {
            Logger.debug("CommonActionHandler", "onDownloadFailed code=", Integer.valueOf(code));
            getEventReporter(owner).report(AdEvent.APP_DOWNLOAD_FAIL, getAdInfo(owner), null);
            if (listener != null) {
                listener.onDownloadFailed(task, code);
            }
        }

        @Override
        public final void onDownloadFinished(DownloadTask task, String filePath)
        {
            Logger.debug("CommonActionHandler", "onDownloadFinished filePath=", filePath);
            getEventReporter(owner).report(AdEvent.APP_DOWNLOAD_SUCCESS, getAdInfo(owner), null);
            if (listener != null) {
                listener.onDownloadFinished(task, filePath);
            }
            // When the finished file exists on disk, install start is reported and the system
            // installer is launched on that path; an empty or missing path skips installing.
            if (fileExists(filePath))
            {
                getEventReporter(owner).report(AdEvent.APP_INSTALL_START, getAdInfo(owner), null);
                AndroidUtils.installApk(getContext(owner), filePath);
            }
        }

        @Override
        public final void onInstallSuccess()
        {
            Logger.debug("CommonActionHandler", "onInstallSuccess");
        }

        @Override
        public final void onDownloadStarted(DownloadTask task)
        {
            Logger.debug("CommonActionHandler", "onDownloadStarted");
            getEventReporter(owner).report(AdEvent.APP_START_DOWNLOAD, getAdInfo(owner), null);
            if (listener != null) {
                listener.onDownloadStarted(task);
            }
        }

        @Override
        public final void onDownloadProgressUpdated(DownloadTask task, int progress)
        {
            Logger.debug("CommonActionHandler", "onDownloadProgressUpdated progress=", Integer.valueOf(progress));
            if (listener != null) {
                listener.onDownloadProgressUpdated(task, progress);
            }
        }

        @Override
        public final void onCancelDownload()
        {
            Logger.debug("CommonActionHandler", "onCancelDownload");
            getEventReporter(owner).report(AdEvent.APP_DOWNLOAD_CANCEL, getAdInfo(owner), null);
        }
    }

    /**
     * Static accessors give ApkCleanupTask and the inner classes access to the private fields
     * through an explicit handler argument.
     */
    public static BaseAdInfo getAdInfo(ActionHandler handler) {
        return handler.adInfo;
    }

    public static AdEventReporter getEventReporter(ActionHandler handler) {
        return handler.eventReporter;
    }

    public static Context getContext(ActionHandler handler) {
        return handler.context;
    }

    public static ActionHandler.PackageInstallReceiver getInstallReceiver(ActionHandler handler) {
        return handler.installReceiver;
    }

    /**
     * Always clears the field and returns null; the receiver argument is not used.
     */
    public static ActionHandler.PackageInstallReceiver clearInstallReceiver(ActionHandler handler, ActionHandler.PackageInstallReceiver receiver) {
        handler.installReceiver = null;
        return null;
    }

    /**
     * File deletion runs on the executor, off the broadcast receiver's thread.
     */
    public static void scheduleApkCleanup(ActionHandler handler) {
        ExecutorHolder.executor.execute(new ApkCleanupTask(handler));
    }

    public static boolean isDeepLinkHandled(ActionHandler handler, BaseAdInfo adInfo) {
        return handler.handleDeepLink(adInfo);
    }

    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    public static boolean fileExists(String path)
    {
        // A null or empty path is treated as missing without touching the file system.
        return (!TextUtils.isEmpty(path)) && (new File(path).exists());
    }

    /**
     * Reacts only to package add or replace broadcasts for the clicked ad's package. It reports
     * install success, tears down both receivers and optionally launches the app. It then
     * schedules deletion of the downloaded APK.
     */
    public final class PackageInstallReceiver
            extends BroadcastReceiver
    {
        private ActionHandler owner;

        private PackageInstallReceiver()
        {
            owner = ActionHandler.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            String str = intent.getAction();
            switch (str) {
                case "android.intent.action.PACKAGE_REPLACED":
                case "android.intent.action.PACKAGE_ADDED":
                    if (intent.getData() != null) {
                        // For a package URI the scheme-specific part is the bare package name, for
                        // example package:com.example.app gives com.example.app.
                        str = intent.getData().getSchemeSpecificPart();
                        if (TextUtils.equals(getAdInfo(owner).getPackageName(), str))
                        {
                            Logger.debug("CommonActionHandler", "onAppInstallFinished");
                            getEventReporter(owner).report(AdEvent.APP_INSTALL_SUCCESS, getAdInfo(owner), null);

                            // Both receivers are no longer needed once the target package is
                            // present.
                            owner.unregisterMarketReceiver();
                            try
                            {
                                getContext(owner).unregisterReceiver(getInstallReceiver(owner));
                                // Clearing the field lets a later click register a fresh install
                                // receiver.
                                clearInstallReceiver(owner, null);
                            }
                            catch (IllegalArgumentException ex)
                            {
                                Logger.error("CommonActionHandler", "Failed to unregister receiver", ex);
                            }
                            // Only ads flagged by isAA are launched automatically after install;
                            // the deep link result picks which launch event is reported.
                            if (getAdInfo(owner).isAA())
                            {
                                if (isDeepLinkHandled(owner, getAdInfo(owner)))
                                {
                                    if (TextUtils.isEmpty(getAdInfo(owner).getDeeplink())) {
                                        getEventReporter(owner).report(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, getAdInfo(owner), null);
                                    } else {
                                        getEventReporter(owner).report(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, getAdInfo(owner), null);
                                    }
                                }
                                else
                                {
                                    getEventReporter(owner).report(AdEvent.APP_LAUNCH_FAIL_DEEPLINK, getAdInfo(owner), null);
                                }
                            }
                            scheduleApkCleanup(owner);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class; any
     * failure, including the class being absent, returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception ex) {
            Logger.error("SystemProperties", "Get exception", ex);
            return defaultValue;
        }
    }

    /**
     * Joins URL-encoded name=value pairs with & and drops the trailing separator. Pairs with a
     * null value are skipped, a null list gives an empty string and an encoding failure gives
     * null. For example, pairs a=1, b=null and c="x y" give a=1&c=x+y.
     */
    public static String buildQueryString(List<NameValuePair> params) {
        NameValuePair pair;
        Iterator<NameValuePair> iterator;
        StringBuffer query = new StringBuffer();
        // The buffer is still empty here, so this branch always returns an empty string.
        if (params == null) {
            if (query.length() > 0) {
                query.deleteCharAt(query.length() - 1);
            }
            return query.toString();
        }
        iterator = params.iterator();
        while (iterator.hasNext()) {
            pair = iterator.next();
            try {
                if (pair.second != null) {
                    query.append(URLEncoder.encode(pair.first, "UTF-8"));
                    query.append("=");
                    query.append(URLEncoder.encode(pair.second, "UTF-8"));
                    query.append("&");
                }
            } catch (Exception e)
            {
                Logger.warn("URLEncodeUtils", "Failed to convert from param list to string: " + e.toString());
                Logger.warn("URLEncodeUtils", "pair: " + pair.toString());
                return null;
            }
        }

        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }

    /**
     * Looks up a resource in the global app package by type and name; getIdentifier returns 0 when
     * no such resource exists.
     */
    public static int getResourceId(String type, String name)
    {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Tries the proxy's deep link launch with the ad's validation info first, then falls back to
     * opening the deep link through OpenUrlHandler for the ad's package. Any Throwable counts as
     * not handled.
     */
    private boolean handleDeepLink(BaseAdInfo baseAdInfo) {
        try {
            String deeplink = baseAdInfo.getDeeplink();
            if (!this.deepLinkHelper.launchDeeplink(baseAdInfo.getValidationInfo(), baseAdInfo.getPackageName(), deeplink)) {
                return this.openUrl(baseAdInfo.getDeeplink(), baseAdInfo.getPackageName());
            }
            return true;
        } catch (Throwable th) {
            Logger.error("CommonActionHandler", "handleDeepLink e:", th);
            return false;
        }
    }

    /**
     * Collects screen, build and OS details into JSON. A failure part way through is logged and
     * the object is returned with whatever keys were already put.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            // The smaller screen side is reported as width and the larger as height, so the values
            // do not change with orientation.
            jSONObject.put("screenWidth", AndroidUtils.getMinScreenSize(context));
            jSONObject.put("screenHeight", AndroidUtils.getMaxScreenSize(context));
            // The density is truncated to an int, so a factor of 2.75 is sent as 2.
            jSONObject.put("screenDensity", (int) AndroidUtils.getDeviceDensity(context));
            jSONObject.put("model", Build.MODEL);
            jSONObject.put("device", Build.DEVICE);
            jSONObject.put("androidVersion", AndroidUtils.getOsVersion());
            jSONObject.put("miuiVersion", AndroidUtils.getBuildIncremental());
            jSONObject.put("miuiVersionName", AndroidUtils.getMiuiVersionName());
            jSONObject.put("", DeviceIdHelper.getDeviceExtra());
            jSONObject.put("make", Build.MANUFACTURER.toLowerCase(Locale.US));
            jSONObject.put("isInter", DeviceIdHelper.isInternational());
            jSONObject.put("", "android");
            // The two region fields are added only for international devices.
            if (DeviceIdHelper.isInternational()) {
                jSONObject.put("modDevice", AndroidUtils.getModDevice());
                jSONObject.put("customizedRegion", AndroidUtils.getCustomizedRegion());
            }
        } catch (Exception e) {
            Logger.error("ClientInfoHelper", "buildDeviceInfo exception", e);
        }
        return jSONObject;
    }

    /**
     * Starts a market intent only for URLs beginning with market or mimarket, and only when the
     * version-code check passes. It returns true only when startActivity did not throw, which
     * performClick uses to decide whether to fall back to the landing page.
     */
    private boolean startMarketDownload(String url) {
        if (!TextUtils.isEmpty(url) && ((url.startsWith("market") || url.startsWith("mimarket"))
                && AndroidUtils.getVersionCode(this.context, "") >= 1914670)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setPackage("");
                // The three flags start the market in its own new task that stays out of recents,
                // which the application context requires.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                this.context.getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.error("CommonActionHandler", "startDownloadByMiMarket", e);
            }
        }
        return false;
    }

    /**
     * Delegates to a new OpenUrlHandler each call; the boolean result decides the deep link
     * fallback outcome in handleDeepLink.
     */
    private boolean openUrl(String url, String packageName) {
        Logger.debug("CommonActionHandler", "handleOpenClick url: ", url);
        return new OpenUrlHandler().open(this.context, url, packageName);
    }

    /**
     * True only for the eight exact vertical and horizontal keys listed; null or empty gives
     * false.
     */
    public static boolean isScreenOrientationKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        switch (key) {
            case "screenVerticalE":
            case "screenVerticalF":
            case "screenVerticalG":
            case "screenVerticalH":
            case "screenHorizontalE":
            case "screenHorizontalF":
            case "screenHorizontalG":
            case "screenHorizontalH":
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds locale, network and identifier JSON. International devices get the advertising id and
     * the personalization flag, and other devices get the hashed and alternate identifiers
     * instead. Any exception leaves a partial object.
     */
    public static JSONObject buildUserInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("locale", AndroidUtils.getLocaleString());
            jSONObject.put("language", AndroidUtils.getSystemLanguage());
            jSONObject.put("country", AndroidUtils.getRegion());
            jSONObject.put("customization", AndroidUtils.getCarrierName());
            jSONObject.put("networkType", NetworkUtils.getNetworkType(context));
            jSONObject.put("connectionType", NetworkUtils.getNetworkTypeName(context));
            jSONObject.put("serviceProvider", NetworkUtils.getMccMnc(context));
            // Each call produces a new trigger id, so two requests built from separate calls never
            // share one.
            jSONObject.put("triggerId", generateTriggerId());
            if (DeviceIdHelper.isInternational()) {
                jSONObject.put("gaid", AdvertisingIdHelper.getInstance().getAdvertisingId());
                jSONObject.put("isPersonalizedAdEnabled", DeviceIdHelper.isPersonalizedAdEnabled(context));
            } else {
                jSONObject.put("imei", AndroidUtils.getHashedImei(context));
                jSONObject.put("mac", AndroidUtils.getHashedMac(context));
                jSONObject.put("aaid", DeviceIdHelper.getAaid(context));
                jSONObject.put("androidId", AndroidUtils.getHashedAndroidId(context));
                jSONObject.put("", NetworkUtils.getLocalIpBase64());
                jSONObject.put("", DeviceIdHelper.getExtraIdentifier(context));
                jSONObject.put("", DeviceIdHelper.getAlternateIdentifier(context));
                jSONObject.put("", DeviceIdHelper.getSupplementaryIdentifier(context));
            }
            jSONObject.put("", AndroidUtils.getWebUserAgent());
        } catch (Exception e) {
            Logger.error("ClientInfoHelper", "buildCommonUserInfo exception", e);
        }
        return jSONObject;
    }

    /**
     * Returns null when the context is missing or the package name is empty; otherwise it gives
     * platform, package name and version code, partial on failure.
     */
    public static JSONObject buildAppInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("platform", AndroidUtils.getRomType());
            jSONObject.put("packageName", packageName);
            jSONObject.put("version", AndroidUtils.getVersionCode(context, packageName));
        } catch (Exception e) {
            Logger.error("ClientInfoHelper", "buildCommonApplicationInfo exception", e);
        }
        return jSONObject;
    }

    /**
     * A fresh random UUID is hashed, so the id carries no device information and differs on each
     * call.
     */
    public static String generateTriggerId() {
        String uuid = UUID.randomUUID().toString();
        return HashUtil.hash(uuid);
    }

    /**
     * Any exception is logged and the object is returned with whatever was put before it.
     */
    public static JSONObject buildTokenInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("", DeviceSignature.getDeviceSignature(context));
            jSONObject.put("token", DeviceSignature.getDeviceToken(context));
        } catch (Exception e) {
            Logger.error("ContextBuilder", "build e : ", e);
        }
        return jSONObject;
    }

    /**
     * Reads the hidden primaryCpuAbi field of this app's ApplicationInfo by reflection; any
     * Throwable, including the field being absent, yields null.
     */
    public static String getPrimaryCpuAbi(Context context)
    {
        try
        {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            Field primaryCpuAbi = Class.forName("android.content.pm.ApplicationInfo").getDeclaredField("primaryCpuAbi");
            primaryCpuAbi.setAccessible(true);

            return (String)primaryCpuAbi.get(applicationInfo);
        }
        catch (Throwable th)
        {
            return null;
        }
    }
}

/*
 * Checks the clientInfo JSON that a native ad request sends to the server: screen size, model and
 * OS version, the user's locale, country, network and advertising ids, and the app's package and
 * version. Each test shapes the device through Robolectric shadows before making the request. It
 * binds intents to local binders for the id services, sets the network type and connectivity, and
 * sets locale qualifiers and the secure android id. It then loads with NativeAdLoader and reads
 * the clientInfo field of the last request the server logged.
 */
package app.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ads.dispatch.AdRequestTest;
import app.ad.nativead.NativeAdLoader;
import app.sdk.HashUtil;
import host.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.Map;

/** Job 21: the device, user and app info the ad server receives. */
public class ClientInfoTest extends HostTest {

    @Test
    public void requestCarriesDeviceUserAndAppInfo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Play services advertising id service, answering as its binder does.
        serve(new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Answers any transaction as the advertising id service would: it checks
                        // the interface token, writes no exception, then the id, which the request
                        // must carry as gaid.
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString("stub-gaid");
                        return true;
                    }
                });
        // The LTE type must come back as networkType and map to the connectionType MN4G.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        assertEquals("ok Stub native", AdRequestTest.load(new NativeAdLoader(), "stub_native"));
        List<Map<String, String>> sent = server.fetchRequests();
        JSONObject clientInfo = new JSONObject(sent.get(sent.size() - 1).get("clientInfo"));
        JSONObject device = clientInfo.getJSONObject("deviceInfo");
        int[] size = {app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels};
        assertEquals(Math.min(size[0], size[1]), device.getInt("screenWidth"));
        // The shorter side is sent as width and the longer as height, so the check holds in either
        // orientation.
        assertEquals(Math.max(size[0], size[1]), device.getInt("screenHeight"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.RELEASE, device.getString("androidVersion"));
        // Under the default locale the request counts as international; the zh-rCN test below
        // expects false.
        assertTrue(device.getBoolean("isInter"));
        JSONObject user = clientInfo.getJSONObject("userInfo");
        assertEquals("en_US", user.getString("locale"));
        assertEquals("US", user.getString("country"));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, user.getInt("networkType"));
        assertEquals("MN4G", user.getString("connectionType"));
        assertEquals("stub-gaid", user.getString("gaid"));
        assertEquals(32, user.getString("triggerId").length());
        JSONObject appInfo = clientInfo.getJSONObject("appInfo");
        assertEquals(app.getPackageName(), appInfo.getString("packageName"));
        assertEquals(AndroidUtils.getAppVersionCode(app), appInfo.getInt("version"));
        assertEquals("android", appInfo.getString("platform"));
        assertEquals(Build.VERSION.SDK_INT, clientInfo.getJSONObject("context").getJSONObject("").getInt("ov"));
    }

    /** The system finds a service for the intent, which binds to this binder. */
    private static void serve(Intent intent, Binder binder) {
        // Two registrations are needed: the package manager must resolve the intent to a service,
        // and bindService for that intent must connect to the given binder under the same
        // component.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = intent.getPackage();
        info.serviceInfo.name = "StubService";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(intent.getPackage(), "StubService"), binder);
    }

    /**
     * Each call makes a fresh request and reads the newest logged one, so every pass of a loop
     * checks its own request.
     */
    private static JSONObject sentClientInfo() throws Exception {
        assertEquals("ok Stub native", AdRequestTest.load(new NativeAdLoader(), "stub_native"));
        List<Map<String, String>> sent = server.fetchRequests();
        return new JSONObject(sent.get(sent.size() - 1).get("clientInfo"));
    }

    @Test
    public void requestCarriesEachNetworkKind() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // Each entry pairs the expected networkType with its connectionType: types 10 and 2 give
        // MN3G and MN2G, Wi-Fi gives -1, and no active network gives 0 with NONE.
        String[] expected = {"10 MN3G", "2 MN2G", "-1 WIFI", "0 NONE"};
        for (String kind : expected) {
            if (kind.endsWith("WIFI")) {
                // Robolectric reports only mobile networks as metered.
                connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            } else if (kind.endsWith("NONE")) {
                // With no active network the request must report NONE.
                connectivity.setActiveNetworkInfo(null);
            } else {
                // For the mobile entries the number before the space becomes the telephony type,
                // e.g. 10 from "10 MN3G".
                telephony.setNetworkType(Integer.parseInt(kind.split(" ")[0]));
            }
            JSONObject user = sentClientInfo().getJSONObject("userInfo");
            assertEquals(kind, user.getInt("networkType") + " " + user.getString("connectionType"));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void requestFromMainlandChinaCarriesDomesticIds() throws Exception {
        // The id is expected back hashed with HashUtil.hash, never in plain text.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "rule_info_id");
        // An open device identifier service whose binder has died: no OAID, each parcel recycled once.
        serve(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        JSONObject clientInfo = sentClientInfo();
        // The Parcel log tag must stay empty through the failed bind.
        assertTrue(ShadowLog.getLogsForTag("Parcel").isEmpty());
        // Under zh-rCN the request is domestic: isInter is false, country is CN, the android id is
        // sent, and no gaid is sent.
        assertFalse(clientInfo.getJSONObject("deviceInfo").getBoolean("isInter"));
        JSONObject user = clientInfo.getJSONObject("userInfo");
        assertEquals("CN", user.getString("country"));
        assertEquals(HashUtil.hash("rule_info_id"), user.getString("androidId"));
        assertFalse(user.has("gaid"));
    }
}

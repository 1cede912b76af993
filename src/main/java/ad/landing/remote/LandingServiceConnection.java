/*
 * Hands the remote landing-page service binder to RemoteInstallProxy. On connect it wraps the
 * binder with the stub's asInterface, stores it under the proxy's lock and wakes every thread
 * waiting on that lock, which lets launchDeeplink's one-second wait end early. On disconnect it
 * clears the service under the same lock.
 */
package ad.landing.remote;

import app.sdk.Logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2;

/**
 *  系统广告服务连接，会跟踪服务状态，ILandingPageServiceV2接口用于交互
 *
 */
public final class LandingServiceConnection implements ServiceConnection {

    private static final String TAG = "RemoteInstallProxy";

    public LandingServiceConnection(RemoteInstallProxy proxy) {
        this.proxy = proxy;
    }

    private RemoteInstallProxy proxy;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        try {
            synchronized (RemoteInstallProxy.getLock(proxy)) {
                RemoteInstallProxy.setService(proxy,
                        ILandingPageServiceV2.Stub.asInterface(iBinder));
                RemoteInstallProxy.getLock(proxy).notifyAll();
            }
        } catch (Exception e) {
            Logger.error(TAG, "onServiceConnected", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.info(TAG, "onServiceDisconnected");
        synchronized (RemoteInstallProxy.getLock(proxy)) {
            RemoteInstallProxy.setService(proxy, null);
        }
    }
}

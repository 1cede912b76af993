/*
 * Asks a system ad service, reached through a bound Android service, to handle a deeplink, and
 * unbinds after the attempt. launchDeeplink binds through LandingServiceConnection, waits up to
 * one second on a shared lock for the binder, then calls handleDeeplinkViaMsa and returns its
 * result. The connection and this class share the service field and the lock. Whether the service
 * exists is checked by querying the package manager for an intent with a fixed action and package.
 */
package ad.landing.remote;

import app.sdk.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;

import com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2;

import java.util.List;

/**
 * 通过系统广告服务（systemAdSolution）远程处理 deeplink。
 *
 */
public final class RemoteInstallProxy {

    private static final String TAG = "RemoteInstallProxy";

    private Context context;

    /**
     * Ad service
     */
    private ILandingPageServiceV2 service;

    /**
     * Object lock.
     */
    private final Object lock = new Object();

    /**
     * Service connection.
     */
    private ServiceConnection connection = new LandingServiceConnection(this);

    public RemoteInstallProxy(Context context) {
        this.context = context;
    }

    /**
     * 通过系统广告服务处理 deeplink，处理完成后解绑服务.
     *
     * @return 成功为true，失败为false
     */
    public final boolean launchDeeplink(String url, String pkg, String utmtags) {
        try {
            // lock.wait releases the lock, which lets onServiceConnected store the service and
            // notify; a connect that arrives after the wait has timed out is stored only once this
            // block has been left.
            synchronized (lock) {
                bindAdService();
                boolean ready = isServiceReady();
                if (!ready) {
                    // DateUtils.SECOND_IN_MILLIS is 1000, so the thread waits at most one second.
                    // It may also wake earlier on notifyAll, and readiness is checked again either
                    // way.
                    lock.wait(DateUtils.SECOND_IN_MILLIS);
                    ready = isServiceReady();
                }
                if (ready) {
                    Logger.info(TAG, "ready to launch", pkg, "via msa");
                    // The remote result is returned as it is, and the finally block still runs
                    // before the method returns.
                    return service.handleDeeplinkViaMsa(url, pkg, utmtags);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "remote handle e : ", e);
        } finally {
            if (isServiceReady()) {
                context.unbindService(connection);
                // Clearing service after unbinding makes the next call bind again instead of
                // reusing a released binder.
                service = null;
            }
        }
        return false;
    }

    /**
     * Called by the connection while it holds the lock.
     */
    public static ILandingPageServiceV2 setService(RemoteInstallProxy proxy,
                                                   ILandingPageServiceV2 service) {
        proxy.service = service;
        return proxy.service;
    }

    public static Object getLock(RemoteInstallProxy proxy) {
        return proxy.lock;
    }

    /**
     * Judge if there is the system ad service.
     *
     * @return boolean
     */
    private boolean hasAdService(Context context) {
        // A null context or package manager, a query exception or an empty result all lead to
        // false.
        try {
            Intent intent = createAdServiceIntent();
            if (context != null && context.getPackageManager() != null) {
                List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                        intent, 0);
                if (services != null && services.size() > 0) {
                    Logger.info(TAG, "find the ad service in systemAdSolution.");
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG,
                    "some exceptions occur when judge if there is the system ad app.",
                    e);
        }
        Logger.error(TAG, "there is no a systemAdSolution app.");
        return false;
    }

    private static Intent createAdServiceIntent() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.ad.LANDING_PAGE_SERVICEV2");
        intent.setPackage("com.miui.systemAdSolution");
        return intent;
    }

    /**
     * Bind ad service.
     */
    private void bindAdService() {
        // Binding is skipped when a service is already held or none is installed. bindService's
        // boolean result is only logged, so a refused bind shows up as a service that is still not
        // ready after the wait.
        if (service == null && hasAdService(context)) {
            try {
                Intent intent = createAdServiceIntent();
                Logger.info(TAG, String.valueOf(context.bindService(intent,
                        connection,
                        Context.BIND_AUTO_CREATE)));
            } catch (Exception e) {
                Logger.error(TAG, "could not bind the service.", e);
            }
        }
    }

    /**
     * The ad service is ready or not.
     *
     * @return boolean, true indicates ready
     */
    private boolean isServiceReady() {
        // The package query runs on every check, so a service that is no longer installed reads as
        // not ready even while a binder is still held.
        return hasAdService(context) && service != null;
    }
}

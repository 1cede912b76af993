/*
 * Checks AppActivity's user agreement, game-center login, back-key exit and toast helpers against
 * the MiCommplatform stub. The stub answers each login or exit with the next code queued by
 * setNextLoginCodes or setNextExitCodes. It posts those answers to the main thread, so each test
 * advances the clock by zero before asserting, which lets the answers and any retries run.
 * Permission requests are read, and their results delivered, by hand through Robolectric's
 * activity shadow.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GameServicesTest extends GameTest {
    @Test
    public void agreementAsksThePermissionThenAgreesAndLogsInUntilSuccess() throws Exception {
        start();
        AppActivity.UserAgree();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The agreement asks for READ_PHONE_STATE with request code 0, and the SDK is not told of
        // the agreement until the answer comes.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertFalse(MiCommplatform.getInstance().isUserAgreed());

        // The three logins answer -12, -102 and 0 in turn; each answer toasts and each failure
        // logs in again, so three toasts show with the success toast last.
        MiCommplatform.setNextLoginCodes(-12, -102, 0);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        advance(0);
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertTrue(ShadowToast.showedToast("取消登录"));
        assertTrue(ShadowToast.showedToast("登录失败"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void deniedPermissionStopsTheAgreementAndLoginCode18006EndsItQuietly() throws Exception {
        start();
        AppActivity.UserAgree();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        game.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        advance(0);
        // The agreement is logged once, but with the permission denied the SDK is not told.
        assertEquals(1, logged("用户同意"));
        assertFalse(MiCommplatform.getInstance().isUserAgreed());

        // Granted meanwhile: the next agreement logs in at once; -18006 neither toasts nor retries.
        MiCommplatform.setNextLoginCodes(-18006);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppActivity.UserAgree();
        advance(0);
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertEquals(0, ShadowToast.shownToastCount());
        // Only one miLogin runs in the whole test, so the denied attempt never logged in and
        // -18006 caused no retry.
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").stream()
                .filter(item -> item.msg.startsWith("miLogin")).count());
    }

    @Test
    public void belowAndroid6TheAgreementLogsInWithoutAsking() {
        start();
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 is below Android 6, where no runtime permission is asked; the finally block
        // puts the real level back even if the agreement throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // setNextLoginCodes also clears any codes still queued.
            MiCommplatform.setNextLoginCodes(0);
            AppActivity.UserAgree();
            advance(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyExitsOnlyWhenTheGameCenterAnswers10001() {
        start();
        // The first back press gets exit code 0 and the process lives; the second finds the queue
        // empty, so the stub answers 10001 and the process is killed.
        MiCommplatform.setNextExitCodes(0);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(0);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void realToastsAlwaysShowAndDebugToastsOnlyInDebug() {
        start();
        // start() set DEBUG to false, so only the real toast shows until DEBUG is turned on.
        AppActivity.ShowToastReal("real");
        AppActivity.ShowToast("debug");
        assertTrue(ShadowToast.showedToast("real"));
        assertFalse(ShadowToast.showedToast("debug"));
        AppActivity.DEBUG = true;
        AppActivity.ShowToast("debug");
        assertTrue(ShadowToast.showedToast("debug"));
    }
}

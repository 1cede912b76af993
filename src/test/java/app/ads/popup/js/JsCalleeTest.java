/*
 * Checks that JsCallee.callJs, called from any thread, turns its arguments into a javascript: call
 * that the page's WebView evaluates via the main looper, and that it does nothing without a
 * function name.
 */
package app.ads.popup.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 22: a script call reaches the ad page's WebView on the main thread. */
public class JsCalleeTest extends HostTest {

    @Test
    public void callJsEvaluatesTheScriptOnTheMainThread() throws Exception {
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        JsCallee callee = new JsCallee(RuntimeEnvironment.getApplication(), page);
        Thread worker = new Thread(() -> callee.callJs(0, "onDownload", "5", "40", "-2"));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has been evaluated, so the call was posted to the
        // main looper rather than run on the worker.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        // The strings 5, 40 and -2 come out unquoted, with an empty string literal between the
        // second and the third.
        assertEquals("javascript:onDownload(5,40,\"\",-2)", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void callJsWithoutAFunctionNameRunsNothing() {
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        JsCallee callee = new JsCallee(RuntimeEnvironment.getApplication(), page);
        callee.callJs(0, "", "1", "0", "0");
        callee.callJs(0, null, "1", "0", "0");
        // The looper is run so that any posted call would have run; neither an empty nor a null
        // name evaluates anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
    }
}

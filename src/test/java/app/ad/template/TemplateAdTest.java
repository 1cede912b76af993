/*
 * Drives a template ad through load, show, click and close, and checks that a failed load or a
 * reply without a page renders nothing. The recorder proxies from HostTest append each listener
 * call to calls, so the tests can assert the exact order of callbacks, and tracked polls the
 * analytics records for the VIEW, CLICK and CLOSE events. The rendered WebView is taken from the
 * container, its loaded markup is inspected, and its JSHandler bridge is invoked the way page
 * script would invoke it, through callFromPage.
 */
package app.ad.template;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.sdk.config.SdkError;

import com.miui.zeus.mimo.sdk.TemplateAd;

import host.HostTest;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import stubs.adserver.StubAdServer;

public class TemplateAdTest extends HostTest {

    @Test
    public void templateRendersPageWhoseClickAndCloseReachTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        TemplateAd ad = new TemplateAd();
        ad.load("YOUR_TEMPLATE_POS_ID", recorder(TemplateAd.TemplateAdLoadListener.class));
        // Load is asynchronous: waitFor runs the main looper until the load listener has recorded
        // something, so show is not called before the ad exists.
        waitFor(() -> !calls.isEmpty());
        ad.show(container, recorder(TemplateAd.TemplateAdInteractionListener.class));
        // Two entries means onAdShow has followed onAdLoaded; the next line then checks that
        // nothing else came in between.
        waitFor(() -> calls.size() >= 2);
        assertEquals(asList("onAdLoaded", "onAdShow"), calls);
        waitFor(() -> tracked("YOUR_TEMPLATE_POS_ID", "VIEW"));

        // The WebView sits one level down, as the first child of the wrapper view that the ad adds
        // to the container.
        WebView webView = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The markup must route its click to the JSHandler bridge, or the bridge calls below would
        // not match what a real tap does.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("onclick=\"JSHandler.click()\""));
        Object bridge = page.getJavascriptInterface("JSHandler");

        callFromPage(bridge, "click");
        waitFor(() -> calls.contains("onAdClick"));
        waitFor(() -> tracked("YOUR_TEMPLATE_POS_ID", "CLICK"));
        assertLandingOpened();
        // The click opens the landing page but leaves the ad in place, so the container still
        // holds its one child.
        assertEquals(1, container.getChildCount());

        callFromPage(bridge, "close");
        waitFor(() -> calls.contains("onAdDismissed"));
        assertEquals(asList("onAdLoaded", "onAdShow", "onAdClick", "onAdDismissed"), calls);
        // Closing takes the rendered view out of the container.
        assertEquals(0, container.getChildCount());
        waitFor(() -> tracked("YOUR_TEMPLATE_POS_ID", "CLOSE"));
    }

    @Test
    public void failedLoadOrAnAdWithoutPageRendersNothingAndReportsWhy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Replaces every h5Template in the working placement's reply text, so this placement loads
        // an ad that has no page to render.
        server.setReply("rule_template_no_page", dataReply("YOUR_TEMPLATE_POS_ID").replace("h5Template", "rule_no_page"));
        for (String upId : new String[] {"rule_template_unknown", "rule_template_no_page"}) {
            // calls is shared by both passes, so it is emptied first or the two-entry wait would
            // end at once on the second pass.
            calls.clear();
            // A child is added on each pass, so the zero-child check below shows that show emptied
            // the container even though rendering failed.
            container.addView(new FrameLayout(activity));
            TemplateAd ad = new TemplateAd();
            ad.load(upId, recorder(TemplateAd.TemplateAdLoadListener.class));
            waitFor(() -> !calls.isEmpty());
            ad.show(container, recorder(TemplateAd.TemplateAdInteractionListener.class));
            waitFor(() -> calls.size() == 2);
            // For rule_template_unknown the load fails with the server's unknown-placement code;
            // for rule_template_no_page it loads. Either way show then reports ERROR_3008.
            String load = upId.endsWith("unknown") ? "onAdLoadFailed " + StubAdServer.UNKNOWN_UPID_CODE : "onAdLoaded";
            assertEquals(asList(load, "onAdRenderFailed " + SdkError.ERROR_3008.code), calls);
            assertEquals(0, container.getChildCount());
        }
    }

    /** As the page's script does: only @JavascriptInterface methods, on the WebView's own thread. */
    private static void callFromPage(Object bridge, String name) throws Exception {
        // getMethod finds only public methods, so a bridge method that is not public fails here,
        // before the annotation is checked.
        Method method = bridge.getClass().getMethod(name);
        assertNotNull(method.getAnnotation(JavascriptInterface.class));
        Thread jsThread = new Thread(() -> {
            try {
                method.invoke(bridge);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The call runs on a separate thread, so the bridge has to hand any UI work to the main
        // thread; join makes sure the call has returned before the caller's waitFor runs that
        // work.
        jsThread.start();
        jsThread.join();
    }
}

/*
 * Loads the stub_native ad and checks its fields, then binds it to a TextView set as an activity's
 * content. Showing the window must give one onAdShow and a VIEW track even after two binds. A
 * click must report CLICK and open the landing page, and release before the window shows must keep
 * any impression from being recorded.
 */
package app.ad.nativead;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;

public class NativeAdTest extends HostTest {

    @Test
    public void nativeLoadsDataAndItsBoundViewReportsShowAndClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdLoader loader = new NativeAdLoader();
        // An array slot, so the anonymous listener can store the data it receives.
        NativeAdData[] data = new NativeAdData[1];
        loader.loadAd("stub_native", new NativeAd.NativeAdLoadListener() {
            public void onAdLoadSuccess(NativeAdData nativeAdData) { data[0] = nativeAdData; }
            // Recorded so a failure can be seen in calls; the wait above would otherwise just time
            // out.
            public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
        });
        waitFor(() -> data[0] != null);
        assertEquals("Stub native", data[0].getTitle());
        assertEquals("A stand-in native ad", data[0].getDesc());
        assertEquals("Open", data[0].getButtonText());
        assertEquals("Ad", data[0].getAdMark());
        assertEquals(server.baseUrl() + "/assets/native_icon.png", data[0].getIconUrl());
        assertEquals(asList(server.baseUrl() + "/assets/native.png"), data[0].getImageList());

        TextView adView = new TextView(activity);
        adView.setText(data[0].getTitle());
        activity.setContentView(adView);
        // Bound twice, as a recycled view is: one impression.
        loader.bindView(adView, recorder(NativeAd.NativeAdInteractionListener.class));
        loader.bindView(adView, recorder(NativeAd.NativeAdInteractionListener.class));
        showWindow(activity);
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so time keeps passing until onAdShow appears.
            advance(100);
            return calls.contains("onAdShow");
        });
        waitFor(() -> tracked("stub_native", "VIEW"));

        adView.performClick();
        // One onAdShow despite two binds, followed by the click.
        assertEquals(asList("onAdShow", "onAdClick"), calls);
        waitFor(() -> tracked("stub_native", "CLICK"));
        assertLandingOpened();
    }

    @Test
    public void releaseBeforeTheImpressionCancelsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdLoader loader = new NativeAdLoader();
        loader.loadAd("stub_native", recorder(NativeAd.NativeAdLoadListener.class));
        waitFor(() -> calls.contains("onAdLoadSuccess"));
        TextView adView = new TextView(activity);
        adView.setText("Stub native");
        activity.setContentView(adView);
        loader.bindView(adView, recorder(NativeAd.NativeAdInteractionListener.class));
        // Released before showWindow, so the view is never visible while bound.
        loader.release();
        showWindow(activity);
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms on the clock and 100 ms of real time give a late impression its
            // chance before checking that none came.
            advance(100);
            Thread.sleep(100);
        }
        assertFalse(calls.contains("onAdShow") || tracked("stub_native", "VIEW"));
    }
}

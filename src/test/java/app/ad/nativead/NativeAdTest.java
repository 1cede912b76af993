package app.ad.nativead;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NativeAdTest extends HostTest {

    @Test
    public void nativeLoadsDataAndItsBoundViewReportsShowAndClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdLoader loader = new NativeAdLoader();
        NativeAdData[] data = new NativeAdData[1];
        loader.loadAd("stub_native", new NativeAd.NativeAdLoadListener() {
            public void onAdLoadSuccess(NativeAdData nativeAdData) { data[0] = nativeAdData; }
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
        loader.bindView(adView, new NativeAd.NativeAdInteractionListener() {
            public void onAdShow() { calls.add("show"); }
            public void onAdClick() { calls.add("click"); }
        });
        showWindow(activity);
        waitFor(() -> {
            advance(100);
            return calls.contains("show");
        });
        waitFor(() -> tracked("stub_native", "VIEW"));

        adView.performClick();
        assertEquals(asList("show", "click"), calls);
        waitFor(() -> tracked("stub_native", "CLICK"));
        Intent[] landing = new Intent[1];
        waitFor(() -> (landing[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), landing[0].getComponent().getClassName());
        assertEquals(server.baseUrl() + "/assets/landing.html", landing[0].getStringExtra("url"));
    }
}

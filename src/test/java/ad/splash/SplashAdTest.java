package ad.splash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import host.HostTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashAdTest extends HostTest {

    @Test
    public void splashShowsAndGoesOnSkipClickGuardOrDestroy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        show(container);
        assertEquals("A stand-in splash ad",
                ((TextView) container.findViewById(R.id.mimo_splash_summary)).getText().toString());
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "VIEW"));
        container.findViewById(R.id.mimo_splash_skip).performClick();
        advance(300);
        assertEquals(asList("loaded", "show", "dismissed"), calls);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "CLOSE"));

        show(container);
        container.findViewById(R.id.mimo_splash_custom_area).performClick();
        assertEquals(asList("loaded", "show", "click", "dismissed"), calls);
        waitFor(() -> tracked("YOUR_SPLASH_POS_ID", "CLICK"));
        Intent[] landing = new Intent[1];
        waitFor(() -> (landing[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), landing[0].getComponent().getClassName());
        assertEquals(server.baseUrl() + "/assets/landing.html", landing[0].getStringExtra("url"));

        show(container);
        advance(4500);
        assertEquals(asList("loaded", "show"), calls);
        advance(1000);
        assertEquals(asList("loaded", "show", "dismissed"), calls);
        assertEquals(0, container.getChildCount());

        SplashAd ad = show(container);
        ad.destroy();
        assertEquals(0, container.getChildCount());
        advance(6000);
        assertEquals(asList("loaded", "show"), calls);
    }

    private SplashAd show(FrameLayout container) throws Exception {
        calls.clear();
        SplashAd ad = new SplashAd();
        ad.loadAndShow(container, "YOUR_SPLASH_POS_ID", new SplashAd.SplashAdListener() {
            public void onAdLoaded() { calls.add("loaded"); }
            public void onAdShow() { calls.add("show"); }
            public void onAdClick() { calls.add("click"); }
            public void onAdDismissed() { calls.add("dismissed"); }
            public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
            public void onAdRenderFailed() { calls.add("renderFailed"); }
        });
        waitFor(() -> calls.size() >= 2);
        assertEquals(asList("loaded", "show"), calls);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.findViewById(R.id.mimo_splash_skip).isShown());
        return ad;
    }
}

package app.sdk.diagnosis;

import static org.junit.Assert.assertEquals;

import ad.model.BaseAdInfo;
import ads.dispatch.AdRequestTest;
import app.ad.nativead.NativeAdLoader;
import app.sdk.RandomChance;

import com.miui.zeus.mimo.sdk.utils.GsonHolder;

import host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 20: ad events and request diagnosis reach the analytics client with their params. */
public class EventReportTest extends HostTest {

    @Test
    public void adEventsAndRequestDiagnosisAreTracked() throws Exception {
        String pn = RuntimeEnvironment.getApplication().getPackageName();
        AdEventReporter<BaseAdInfo> reporter = new AdEventReporter<>(RuntimeEnvironment.getApplication(), "mimosdk_adfeedback");
        BaseAdInfo ad = GsonHolder.a().fromJson("{id:1008,upId:'stub_native',ex:'stub-ex-native'}", BaseAdInfo.class);
        RandomChance touch = new RandomChance();
        touch.downX = 10;
        touch.downY = 20;
        touch.upX = 11;
        touch.upY = 21;
        touch.width = 200;
        touch.height = 100;
        reporter.report(AdEvent.VIEW, ad, null);
        reporter.report(AdEvent.CLICK, ad, touch);
        String event = "mimosdk_adfeedback com.miui.systemAdSolution {e=";
        String about = ", adId=1008, ex=stub-ex-native, upId=stub_native, pn=" + pn;
        waitFor(() -> trackedRecord(event + "VIEW, v=1" + about + "}", "}"));
        waitFor(() -> trackedRecord(event + "CLICK, v=2" + about, ", x=10, y=20, upX=11, upY=21, w=200, h=100}"));

        String diagnosis = "systemadsolution_sdkdiagnosislog com.miui.systemAdSolution {e=REQUEST, upId=";
        assertEquals("ok Stub native", AdRequestTest.load(new NativeAdLoader(), "stub_native"));
        waitFor(() -> trackedRecord(diagnosis + "stub_native, url=, lat=", ", r=request_success, adId=, msg=, pn=" + pn
                + ", ver=5.1.3, n="));
        AdRequestTest.load(new NativeAdLoader(), "stub_unknown");
        waitFor(() -> trackedRecord(diagnosis + "stub_unknown, url=, lat=", ", r=request_error, adId=, msg=1001, pn="));
    }
}

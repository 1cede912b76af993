/*
 * Checks the records the analytics Tracker keeps, matched as strings by trackedRecord.
 * AdEventReporter records VIEW and CLICK with the ad's id, ex, upId and the package name, and a
 * click adds its touch points and size. Each NativeAdLoader request logs a REQUEST diagnosis with
 * its outcome and latency, and an HTTP failure logs both a request error and the status. A reply
 * that turns diagnosis off stops diagnosis records for later requests while ad events go on;
 * diagnosis is turned back on at the end of that test.
 */
package app.sdk.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ad.base.ErrorType;
import ad.model.BaseAdInfo;
import ads.dispatch.AdRequestTest;
import app.ad.nativead.NativeAdLoader;
import app.sdk.ViewEventInfo;

import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.xiaomi.analytics.Tracker;

import host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 20: ad events and request diagnosis reach the analytics client with their params. */
public class EventReportTest extends HostTest {

    @Test
    public void adEventsAndRequestDiagnosisAreTracked() throws Exception {
        String pn = RuntimeEnvironment.getApplication().getPackageName();
        // The name given here becomes the first word of every record this reporter writes.
        AdEventReporter<BaseAdInfo> reporter = new AdEventReporter<>(RuntimeEnvironment.getApplication(), "mimosdk_adfeedback");
        BaseAdInfo ad = GsonHolder.getGson().fromJson("{id:1008,upId:'stub_native',ex:'stub-ex-native'}", BaseAdInfo.class);
        ViewEventInfo touch = new ViewEventInfo();
        touch.downX = 10;
        touch.downY = 20;
        touch.upX = 11;
        touch.upY = 21;
        touch.width = 200;
        touch.height = 100;
        // A view has no touch data, so null is passed and the VIEW record ends right after pn.
        reporter.report(AdEvent.VIEW, ad, null);
        reporter.report(AdEvent.CLICK, ad, touch);
        String event = "mimosdk_adfeedback com.miui.systemAdSolution {e=";
        String about = ", adId=1008, ex=stub-ex-native, upId=stub_native, pn=" + pn;
        waitFor(() -> trackedRecord(event + "VIEW, v=1" + about + "}", "}"));
        // The click record adds the down and up points and the size from touch as x=10, y=20,
        // upX=11, upY=21, w=200, h=100.
        waitFor(() -> trackedRecord(event + "CLICK, v=2" + about, ", x=10, y=20, upX=11, upY=21, w=200, h=100}"));

        String diagnosis = "systemadsolution_sdkdiagnosislog com.miui.systemAdSolution {e=REQUEST, upId=";
        assertEquals("ok Stub native", AdRequestTest.load(new NativeAdLoader(), "stub_native"));
        // lat varies from run to run, so only the text before and after it is matched; url and msg
        // stay empty on success.
        waitFor(() -> trackedRecord(diagnosis + "stub_native, url=, lat=", ", r=request_success, adId=, msg=, pn=" + pn
                + ", ver=5.1.3, n="));
        AdRequestTest.load(new NativeAdLoader(), "stub_unknown");
        // An unknown placement logs request_error with the server's failure code 1001 as msg.
        waitFor(() -> trackedRecord(diagnosis + "stub_unknown, url=, lat=", ", r=request_error, adId=, msg=1001, pn="));
    }

    @Test
    public void httpErrorIsTrackedWithItsStatusAndTheTransportError() throws Exception {
        // The setting (set again before each test) points at a path the server answers 404.
        System.setProperty("mimo.server", server.baseUrl() + "/assets/rule_event_none");
        long start = System.currentTimeMillis();
        // A 404 leaves no usable reply, so the load fails with NULL_RESPONSE's code.
        assertEquals("fail " + ErrorType.NULL_RESPONSE.getCode(), AdRequestTest.load(new NativeAdLoader(), "rule_event_http"));
        long took = System.currentTimeMillis() - start;
        String diagnosis = "systemadsolution_sdkdiagnosislog com.miui.systemAdSolution {e=REQUEST, upId=rule_event_http, url=, lat=";
        waitFor(() -> trackedRecord(diagnosis, ", r=request_error, adId=, msg=NULL_RESPONSE, pn="));
        // The same request also logs an http_error record that carries the status code.
        waitFor(() -> trackedRecord(diagnosis, ", r=http_error, adId=, msg=responseCodeError : 404, pn="));
        // lat is the time since the request started.
        for (String record : Tracker.TRACKED.toArray(new String[0])) {
            if (record.startsWith(diagnosis)) {
                // lat is the text between the prefix and the next comma; a record whose prefix is
                // followed by "12," gives 12.
                long lat = Long.parseLong(record.substring(diagnosis.length(), record.indexOf(',', diagnosis.length())));
                // lat can be neither negative nor longer than the whole load measured around it.
                assertTrue(record, lat >= 0 && lat <= took);
            }
        }
    }

    @Test
    public void diagnosisOffInAReplyStopsDiagnosisUntilAReplyTurnsItOn() throws Exception {
        String diagnosis = "systemadsolution_sdkdiagnosislog com.miui.systemAdSolution {e=REQUEST, upId=";
        server.setReply("rule_event_off", "{\"status\":0,\"adInfos\":[{\"id\":9,\"upId\":\"rule_event_off\","
                + "\"title\":\"Off\"}],\"adSdkControl\":{\"diagnosis\":false}}");
        try {
            assertEquals("ok Off", AdRequestTest.load(new NativeAdLoader(), "rule_event_off"));
            // Off stays off for later requests, while the ad events are still reported.
            AdRequestTest.load(new NativeAdLoader(), "stub_unknown");
            new AdEventReporter<>(RuntimeEnvironment.getApplication(), "mimosdk_adfeedback").report(AdEvent.VIEW,
                    GsonHolder.getGson().fromJson("{id:9,upId:'rule_event_off'}", BaseAdInfo.class), null);
            waitFor(() -> tracked("rule_event_off", "VIEW"));
            assertEquals("ok Stub native", AdRequestTest.load(new NativeAdLoader(), "stub_native"));
            waitFor(() -> trackedRecord(diagnosis + "stub_native,", "r=request_success"));
            assertFalse(trackedRecord(diagnosis + "rule_event_off,"));
            // Neither the off reply's own request nor the later unknown one logged a diagnosis.
            assertFalse(trackedRecord(diagnosis + "stub_unknown,"));
        } finally {
            // The enabled state outlives a single request, so it is turned back on even when an
            // assertion fails and later tests start with diagnosis on.
            DiagnosisTracker.setEnabled(true);
        }
    }
}

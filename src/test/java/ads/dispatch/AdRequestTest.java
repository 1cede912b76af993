/*
 * Loads native ads through NativeAdLoader against the stub server and checks the request it posts
 * and the error code each bad reply yields. load blocks until the listener answers. The test then
 * rebuilds the sign from the last request's params and compares it with the one sent. Per-upId
 * replies set an empty list, broken JSON, a failed status and an empty body, and a mixed list
 * checks that entries which are no objects are skipped.
 */
package ads.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.base.ErrorType;
import app.ad.nativead.NativeAdLoader;
import app.sdk.HashUtil;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;

import host.HostTest;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.adserver.StubAdServer;

/** Job 10: a load posts a signed request to the ad server and answers the listener. */
public class AdRequestTest extends HostTest {

    /** Loads as a host app does; the answer is "ok <title>" or "fail <code>". */
    public static String load(NativeAdLoader loader, String upId) throws Exception {
        // The listener sets the answer, and waitFor polls it, so it is held in an AtomicReference.
        final AtomicReference<String> answer = new AtomicReference<>();
        loader.loadAd(upId, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData data) {
                answer.set("ok " + data.getTitle());
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMsg) {
                answer.set("fail " + errorCode);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void loadSendsSignedPostAndReportsEachFailureCode() throws Exception {
        assertEquals("ok Stub native", load(new NativeAdLoader(), "stub_native"));
        List<Map<String, String>> sent = server.fetchRequests();
        // The last request is the load above; TreeMap puts its params in key order, the order the
        // sign uses.
        Map<String, String> params = new TreeMap<>(sent.get(sent.size() - 1));
        assertEquals("stub_native", params.get("upId"));
        assertTrue(new JSONObject(params.get("clientInfo")).has("impRequests"));
        // The sign is the MD5 of the method, host, path and sorted params with the secret.
        String sign = params.remove("sign");
        // Joins the URL-encoded pairs with "&"; for example a=1 and b="x y" give "a=1&b=x+y".
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            base.append(base.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey()))
                    .append('=').append(URLEncoder.encode(p.getValue()));
        }
        // The host part is host:port with the scheme cut off.
        String host = server.baseUrl().substring("http://".length());
        // The hashed string is POST, the host, the path and the query joined by newlines, with
        // "&appSecret=fake_app_token" appended.
        assertEquals(HashUtil.hash("POST\n" + host + "\n" + StubAdServer.FETCH_ADS_PATH + "\n" + base
                + "&appSecret=fake_app_token"), sign);

        assertEquals("fail " + StubAdServer.UNKNOWN_UPID_CODE, load(new NativeAdLoader(), "stub_unknown"));
        server.setReply("stub_empty", "{\"status\":0,\"adInfos\":[]}");
        // An empty adInfos list is no content.
        assertEquals("fail " + ErrorType.NO_CONTENT.getCode(), load(new NativeAdLoader(), "stub_empty"));
        server.setReply("stub_broken", "{\"status\":0,\"adInfos\":[");
        // A reply cut off mid-array is an invalid response.
        assertEquals("fail " + ErrorType.INVALID_RESPONSE.getCode(), load(new NativeAdLoader(), "stub_broken"));
        // A failed status without a server code reports the transport error; an empty body its own.
        server.setReply("rule_req_status", "{\"status\":1}");
        assertEquals("fail " + ErrorType.SERVER.getCode(), load(new NativeAdLoader(), "rule_req_status"));
        server.setReply("rule_req_blank", "");
        assertEquals("fail " + ErrorType.NULL_RESPONSE.getCode(), load(new NativeAdLoader(), "rule_req_blank"));
    }

    @Test
    public void loadsBeyondTenQueueAndEntriesThatAreNoObjectAreSkipped() throws Exception {
        // Of three entries, the string and the null are no objects; only the third parses, so
        // every load gets "Second".
        server.setReply("rule_req_mixed", "{\"status\":0,\"adInfos\":[\"no ad\",null,{\"id\":7,\"title\":\"Second\"}]}");
        // Listener callbacks may add from several threads while the test reads, hence a
        // copy-on-write list.
        List<String> answers = new CopyOnWriteArrayList<>();
        // Twelve loads are started without waiting; all twelve must answer.
        for (int i = 0; i < 12; i++) {
            new NativeAdLoader().loadAd("rule_req_mixed", new NativeAd.NativeAdLoadListener() {
                @Override
                public void onAdLoadSuccess(NativeAdData data) {
                    answers.add(data.getTitle());
                }

                @Override
                public void onAdLoadFailed(int errorCode, String errorMsg) {
                    answers.add("fail " + errorCode);
                }
            });
        }
        waitFor(() -> answers.size() == 12);
        assertEquals(Collections.nCopies(12, "Second"), answers);
    }
}

/*
 * Points PurchaseVerifier at a test server on a free port and records each listener callback as a
 * string in a queue. One purchase is verified per call, and the tests check the error code and
 * purchase state for several outcomes. These are an answer that keeps the result polled, a time
 * limit of zero, unreadable or token-less answers, a stopped server, and an unpaid purchase passed
 * on to the game.
 */
package billing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.cocos.game.AppHost;
import com.cocos.game.pay.PurchaseMng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each onVerifyError or onVerifyFinish adds one line here, and verify takes the next one.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server pick a free port, and url() then gives the address the app reads
        // from "app.server".
        server = new ReplacementServer(0, "GB");
        System.setProperty("app.server", server.url());
        SdkConfig.setMaxVerifyTime(15);
        PurchaseVerifier.getInstance().init(app);
        PurchaseVerifier.getInstance().setListener(new PurchaseVerifier.VerifyListener() {
            @Override
            public void onVerifyError(int errorCode, OrderInfo info) {
                outcomes.add("error " + errorCode + " state " + info.getPurchaseState());
            }

            @Override
            public void onVerifyFinish(OrderInfo info) {
                outcomes.add("finish state " + info.getPurchaseState());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String verify() throws InterruptedException {
        PurchaseVerifier.getInstance().verifyPurchase(0, "inapp", "super.noads.0599", "$5.99", 5990000, "USD",
                "GPA.1", "token-not-sold", 1L, null);
        // This waits up to 10 s; if no callback comes, poll returns null and the assertion fails.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void resultIsPolledWhileTheServerAnswers100() throws Exception {
        long start = System.currentTimeMillis();
        // The final outcome is code 200 with state 1, after exactly one submit and one result
        // request.
        assertEquals("error 200 state 1", verify());
        assertEquals(List.of("/iap/purchase/google/submit", "/iap/purchase/google/result"),
                server.billingRequests.stream().map(r -> r.optString("path")).collect(Collectors.toList()));
        // At least 3000 ms must pass, so the result is not requested right after the submit.
        assertEquals(true, System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void pastTheTimeLimitVerificationFinishesUnchecked() throws Exception {
        // With a limit of 0, verification finishes with state 2 after the submit alone.
        SdkConfig.setMaxVerifyTime(0);
        assertEquals("finish state 2", verify());
        assertEquals(1, server.billingRequests.size());
    }

    @Test
    public void unreadableAnswerNoServerAndMissingTokenHaveTheirCodes() throws Exception {
        // Each fault is set before its own verify on the same verifier: "garbage" expects 203 and
        // "no-token" expects 305.
        server.billingFault = "garbage";
        assertEquals("error 203 state -1", verify());
        server.billingFault = "no-token";
        assertEquals("error 305 state -1", verify());
        // With the server stopped, the error expected is 204.
        server.stop();
        assertEquals("error 204 state -1", verify());
    }

    @Test
    public void unpaidPurchaseReachesTheGameAsVerifyFailure() throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA.2").put("purchaseToken", "token-not-sold")
                .put("productIds", new org.json.JSONArray().put("super.noads.0599")).put("purchaseState", 1);
        // This path uses the builder with PurchaseMng as listener, so the failure reaches the game
        // as a script call whose JSON argument has orderType "200".
        PurchaseVerifier.create().setTimeout(15).setListener(PurchaseMng.getInstance()).build(app)
                .verifyPurchase(0, new Purchase(json.toString(), ""));
        JSONObject failed = AppHost.argument(AppHost.awaitLog("CocosJS", "window.PayService.callOrderVerifyFailFunc("));
        assertEquals("200", failed.getString("orderType"));
        // The first billing request carries the orderId taken from the Purchase JSON.
        assertEquals("GPA.2", server.billingRequests.get(0).getString("orderId"));
    }
}

/*
 * Drives FidRequester against the test server in three ways: an empty fid ends in onError, a
 * normal reply ends in onSuccess with a 32-hex fid saved under __fid_game_app, and a stopped
 * server ends in onError. It also checks that a GET with a JSON body gets status 200. Blocking
 * queues let the test wait up to 10 s for each asynchronous answer.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.net.DbCache;
import app.net.FidRequester;
import app.net.HttpClient;
import app.net.NetworkStateManager;
import app.net.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FidRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fidRequestEndsInErrorOnEmptyFidOrNoServerAndCanBeRetriedAndAGetCarriesABody() throws Exception {
        AppHost.device();
        // The parts FidRequester uses are set up by hand here instead of through AppHost.start.
        PrefsHelper.init(app);
        DbCache.getInstance(app);
        NetworkStateManager.getInstance().init(app);
        // Set directly because no start has produced a device id.
        SdkConfig.getInstance().deviceId = "device-1";
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        FidRequester.FidCallback callback = new FidRequester.FidCallback() {
            @Override
            public void onSuccess(String fid) {
                answers.add("fid " + fid);
            }

            @Override
            public void onError(String msg) {
                answers.add("error " + msg);
            }
        };

        AppHost.server.noFid = true;
        FidRequester.requestFid("game_app", "test", callback);
        // The callback adds "error ", so the SDK's own message must be exactly "error: http
        // request fid is null".
        assertEquals("error error: http request fid is null", answers.poll(10, TimeUnit.SECONDS));

        AppHost.server.noFid = false;
        // The same callback is reused, showing that requestFid works again after an error.
        FidRequester.requestFid("game_app", "test", callback);
        String fid = answers.poll(10, TimeUnit.SECONDS);
        // The answer itself is the assert message, so a mismatch shows what actually came back.
        assertTrue(fid, fid.matches("fid [0-9a-f]{32}"));
        // substring(4) strips the "fid " prefix that the callback added.
        assertEquals(fid.substring(4), PrefsHelper.getStore().getString("__fid_game_app"));

        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        // Sends no headers and a "{}" body on a GET, and only the status is checked.
        HttpClient.get(HttpClient.getUrl("REG"), null, "{}", false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResult result) {
                codes.add(result.statusCode);
            }

            @Override
            public void onError(HttpClient.HttpResult result) {
                codes.add(result.statusCode);
            }
        });
        // poll returns null on timeout, which fails this comparison with the boxed 200.
        assertEquals(Integer.valueOf(200), codes.poll(10, TimeUnit.SECONDS));

        // With the server stopped, requestFid must end in onError within 10 s rather than hang.
        AppHost.server.stop();
        FidRequester.requestFid("game_app", "test", callback);
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("error two fid http request onError"));
    }
}

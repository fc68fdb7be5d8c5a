/*
 * Makes the server refuse uploads and waits until the app has stored the failed batch and counted
 * at least two sends. Then it lets uploads through and checks the resend format, the cleared
 * cache, the reset counter and the stored success digest.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppHost;
import com.cocos.game.event.EasEventMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.HashUtils;
import app.net.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {
    @Test
    public void refusedBatchIsKeptAndResentWithItsDigestUntilTaken() throws Exception {
        AppHost.device();
        AppHost.server.refuseUploads = true;
        // The number after the first '#' in the resent upload must be at least this value.
        AppHost.server.strategy.put("encodeGap", 3);
        AppHost.start();
        EasEventMng.dotLevel("level_start", "{\"stage_id\":7}");

        // This can take longer than the default 20 s, so the wait is 30 s.
        AppHost.await(() -> PrefsHelper.getStore().getInt("__requestsum_yf") >= 2, "two refused sends", 30);
        String batch = PrefsHelper.getStore().getString("data_cache_yf");
        // The cached batch is "digest#body"; a limit of 2 keeps any '#' inside the body.
        String digest = batch.split("#", 2)[0];
        assertEquals(HashUtils.md5(batch.split("#", 2)[1]), digest);
        assertEquals(digest, PrefsHelper.getStore().getString("__cacheMd_yf"));

        AppHost.server.refuseUploads = false;
        assertEquals(7, AppHost.awaitRecord("level_start").getJSONObject("props").getInt("stage_id"));
        String taken = AppHost.server.uploads.get(0);
        // The expected form is "<n>#<n>::UNKNOWN::<digest>#<body>", reusing the digest of the
        // cached batch.
        assertTrue(taken, taken.matches("\\d+#\\d+::UNKNOWN::" + digest + "#.+"));
        // For "5#3::UNKNOWN::ab#x", split("#")[1] is "3::UNKNOWN::ab" and split("::")[0] is "3".
        assertTrue(Integer.parseInt(taken.split("#")[1].split("::")[0]) >= 3);
        AppHost.await(() -> PrefsHelper.getStore().getString("data_cache_yf") == null, "batch cleared");
        assertEquals(0, PrefsHelper.getStore().getInt("__requestsum_yf"));
        assertEquals(digest, PrefsHelper.getStore().getString("__sucessMd_yf"));
    }
}

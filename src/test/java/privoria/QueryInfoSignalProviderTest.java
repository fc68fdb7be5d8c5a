/*
 * Checks QueryInfoSignalProvider and the signal collector of UnityScarAdapter. Each format's
 * signal must reach the callback together with its ad unit. An unsupported format must reach both
 * the host's error path and the callback's failure. Each format must map to the ad network's own
 * format, and the collector must hand the host one JSON of signals keyed by format.
 */
package privoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.unity3d.scar.adapter.common.a_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adformat.AdFormatType;
import adrequest.AdRequestFactory;
import app.ads.scar.UnityScarAdapter;
import signals.SignalCallback;

@RunWith(RobolectricTestRunner.class)
public class QueryInfoSignalProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every reply from host and callback alike, kept in arrival order and prefixed so its source
     * can be told apart.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Records calls to a as signals and calls to b as host error.
     */
    private final a_2 host = new a_2() {
        @Override
        public void a(String signals) {
            heard.add("signals " + signals);
        }

        @Override
        public void b(String error) {
            heard.add("host error " + error);
        }
    };
    /**
     * Records a success as the ad unit followed by its signal, and a failure with an error prefix.
     */
    private final SignalCallback callback = new SignalCallback() {
        @Override
        public void onSuccess(String adUnitId, String signal) {
            heard.add(adUnitId + " " + signal);
        }

        @Override
        public void onFailure(String error) {
            heard.add("error " + error);
        }
    };

    @Test
    public void signalForTheFormatsAdUnitReachesTheCallbackOrTheFailureDoes() {
        QueryInfoSignalProvider provider = new QueryInfoSignalProvider(new AdRequestFactory());
        provider.setAdUnitId(AdFormatType.INTERSTITIAL, "unit-inter");
        provider.generateSignal(context, AdFormatType.INTERSTITIAL, host, callback);
        // Here the ad unit is passed directly instead of being set first.
        provider.generateSignalWithAdUnit(context, "unit-reward", AdFormatType.REWARDED, host, callback);
        // No ad unit is set for UNKNOWN, and the format is not supported.
        provider.generateSignal(context, AdFormatType.UNKNOWN, host, callback);
        // Idles the main looper so that work posted there has run before heard is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(heard.get(0), heard.get(0).startsWith("unit-inter INTERSTITIAL:"));
        assertTrue(heard.get(1), heard.get(1).startsWith("unit-reward REWARDED:"));
        // For the unsupported format the host hears first, then the callback.
        assertEquals("host error Format UNKNOWN is not supported", heard.get(2));
        assertEquals("error Format UNKNOWN is not supported", heard.get(3));
    }

    @Test
    public void formatsMapToTheAdNetworksFormats() {
        QueryInfoSignalProvider provider = new QueryInfoSignalProvider(new AdRequestFactory());
        assertEquals(AdFormat.BANNER, provider.getAdFormat(AdFormatType.BANNER));
        assertEquals(AdFormat.INTERSTITIAL, provider.getAdFormat(AdFormatType.INTERSTITIAL));
        assertEquals(AdFormat.REWARDED, provider.getAdFormat(AdFormatType.REWARDED));
        assertEquals(AdFormat.UNKNOWN, provider.getAdFormat(AdFormatType.UNKNOWN));
    }

    @Test
    public void adaptersCollectorHandsTheHostTheSignalOfEachFormat() throws Exception {
        new UnityScarAdapter(event -> { }, "unit-group").getSignalCollector().a(context, host);
        shadowOf(Looper.getMainLooper()).idle();

        // Drops the signals prefix so the rest parses as JSON.
        JSONObject signals = new JSONObject(heard.get(0).substring("signals ".length()));
        assertTrue(signals.getString("INTERSTITIAL").startsWith("INTERSTITIAL:"));
        assertTrue(signals.getString("REWARDED").startsWith("REWARDED:"));
        assertTrue(signals.getString("BANNER").startsWith("BANNER:"));
    }
}

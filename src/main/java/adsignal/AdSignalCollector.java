/*
 * Gives all three formats the same ad unit id, then requests a signal for each format and fills
 * one shared JSONObject by format name. A counter tallies answers of either kind, and the host
 * listener gets the JSON string when the third answer arrives.
 */
package adsignal;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;
import com.unity3d.scar.adapter.common.j_2;

import org.json.JSONException;
import org.json.JSONObject;

import adconfig.AdConfig;
import adformat.AdFormatType;
import adrequest.AdRequestFactory;
import privoria.QueryInfoSignalProvider;
import signals.SignalCallback;

/**
 * Collects the interstitial, rewarded and banner signals of the adapter's ad unit and hands the
 * host one JSON object of them by format; a format that fails is left out.
 */
public class AdSignalCollector implements j_2 {
    private static final AdFormatType[] FORMATS = {AdFormatType.INTERSTITIAL, AdFormatType.REWARDED, AdFormatType.BANNER};
    private final QueryInfoSignalProvider provider = new QueryInfoSignalProvider(new AdRequestFactory());

    public AdSignalCollector(AdConfig adConfig) {
        for (AdFormatType format : FORMATS) {
            provider.setAdUnitId(format, adConfig.getAdUnit().getId());
        }
    }

    @Override
    public void a(Context context, final a_2 listener) {
        final JSONObject signals = new JSONObject();
        // A one-element array so the anonymous callbacks can change the count; it is made per
        // call, so separate calls don't share it.
        final int[] answered = {0};
        for (final AdFormatType format : FORMATS) {
            provider.generateSignal(context, format, listener, new SignalCallback() {
                @Override
                public void onSuccess(String adUnitId, String signal) {
                    try {
                        // A failed put falls through to onFailure, so that answer is still counted
                        // exactly once.
                        signals.put(format.name(), signal);
                    } catch (JSONException e) {
                        onFailure(e.getMessage());
                        return;
                    }
                    answered();
                }

                @Override
                public void onFailure(String error) {
                    answered();
                }

                private void answered() {
                    // Example: two successes and one failure reach 3 and send a JSON with two
                    // keys; if any callback never fires, nothing is sent.
                    if (++answered[0] == FORMATS.length) {
                        listener.a(signals.toString());
                    }
                }
            });
        }
    }
}

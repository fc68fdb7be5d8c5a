/*
 * Base for signal generators: subclasses produce a signal for a format, or for an explicit ad
 * unit, and report it to a SignalCallback. The base keeps one ad unit id per AdFormatType.
 */
package signals;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;

import java.util.EnumMap;
import java.util.Map;

import adformat.AdFormatType;

/**
 * Generates bidding signals; knows the ad unit of each format it serves.
 */
public abstract class SignalProvider {
    /**
     * EnumMap holds at most one id per format. Setting a format again replaces its id, and a
     * format never set reads as null.
     */
    private final Map<AdFormatType, String> adUnitIds = new EnumMap<>(AdFormatType.class);

    public void setAdUnitId(AdFormatType adFormatType, String adUnitId) {
        adUnitIds.put(adFormatType, adUnitId);
    }

    public String getAdUnitId(AdFormatType adFormatType) {
        return adUnitIds.get(adFormatType);
    }

    public abstract void generateSignal(Context context, AdFormatType adFormatType, a_2 adapterListener,
                                        SignalCallback signalCallback);

    public abstract void generateSignalWithAdUnit(Context context, String adUnitId, AdFormatType adFormatType,
                                                  a_2 adapterListener, SignalCallback signalCallback);
}

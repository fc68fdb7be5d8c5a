/*
 * Loads an interstitial through the SDK's static InterstitialAd.load, using the slot's ad unit, a
 * fresh request and the base callback, so results reach loaded or failed.
 */
package adloader;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.AdConfig;
import adload.AdLoadListener;
import adload.AdSlot;

/**
 * Loads an interstitial for a slot.
 */
public class InterstitialAdLoader extends AdLoader {
    private final Context context;

    public InterstitialAdLoader(Context context, AdConfig adConfig, AdSlot slot, d_2<m_2> errorHandler, h_2 listener) {
        // The host listener's onAdLoaded becomes the Runnable that runs after each load.
        super(slot, errorHandler, listener::onAdLoaded);
        this.context = context;
    }

    public void loadAd(AdLoadListener loadListener) {
        InterstitialAd.load(context, slot.getAdUnitId(), request(), callback(loadListener));
    }
}

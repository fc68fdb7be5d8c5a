/*
 * Loads a rewarded ad with the SDK's static RewardedAd.load, the slot's ad unit id and a fresh
 * request; the shared callback sends success to loaded and errors to failed.
 */
package adloader;

import android.content.Context;

import com.google.android.gms.ads.RewardedAd;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.AdConfig;
import adload.AdLoadListener;
import adload.AdSlot;

/**
 * Loads a rewarded ad for a slot.
 */
public class RewardedAdLoader extends AdLoader {
    private final Context context;

    public RewardedAdLoader(Context context, AdConfig adConfig, AdSlot slot, d_2<m_2> errorHandler, i_2 listener) {
        // The host listener runs after any load listener.
        super(slot, errorHandler, listener::onAdLoaded);
        this.context = context;
    }

    public void loadAd(AdLoadListener loadListener) {
        RewardedAd.load(context, slot.getAdUnitId(), request(), callback(loadListener));
    }
}

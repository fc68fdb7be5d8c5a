package adloader;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.AdConfig;
import adload.AdLoadListener;
import adload.AdSlot;
import adrequest.AdRequestFactory;

/**
 * Loads an interstitial for a slot: the listeners hear of the load, the host's handler of a
 * failure.
 */
public class InterstitialAdLoader {
    private final Context context;
    private final AdSlot slot;
    private final d_2<m_2> errorHandler;
    private final h_2 listener;
    private InterstitialAd ad;

    public InterstitialAdLoader(Context context, AdConfig adConfig, AdSlot slot, d_2<m_2> errorHandler, h_2 listener) {
        this.context = context;
        this.slot = slot;
        this.errorHandler = errorHandler;
        this.listener = listener;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public void loadAd(final AdLoadListener loadListener) {
        InterstitialAd.load(context, slot.getAdUnitId(), new AdRequestFactory().createAdRequest(),
                new AdLoadCallback<InterstitialAd>() {
                    @Override
                    public void onAdLoaded(InterstitialAd loaded) {
                        ad = loaded;
                        if (loadListener != null) {
                            loadListener.onAdLoaded();
                        }
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        errorHandler.a(new m_2(slot.getKey(), error.getCode(), error.getMessage()));
                    }
                });
    }
}

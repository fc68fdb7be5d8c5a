package adloader;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.RewardedAd;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.AdConfig;
import adload.AdLoadListener;
import adload.AdSlot;
import adrequest.AdRequestFactory;

/**
 * Loads a rewarded ad for a slot: the listeners hear of the load, the host's handler of a
 * failure.
 */
public class RewardedAdLoader {
    private final Context context;
    private final AdSlot slot;
    private final d_2<m_2> errorHandler;
    private final i_2 listener;
    private RewardedAd ad;

    public RewardedAdLoader(Context context, AdConfig adConfig, AdSlot slot, d_2<m_2> errorHandler, i_2 listener) {
        this.context = context;
        this.slot = slot;
        this.errorHandler = errorHandler;
        this.listener = listener;
    }

    public RewardedAd getAd() {
        return ad;
    }

    public void loadAd(final AdLoadListener loadListener) {
        RewardedAd.load(context, slot.getAdUnitId(), new AdRequestFactory().createAdRequest(),
                new AdLoadCallback<RewardedAd>() {
                    @Override
                    public void onAdLoaded(RewardedAd loaded) {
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

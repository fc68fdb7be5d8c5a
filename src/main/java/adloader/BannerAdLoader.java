package adloader;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.m_2;

import adconfig.AdConfig;
import adload.AdLoadListener;
import adload.AdSlot;
import adrequest.AdRequestFactory;

/**
 * Places a banner of the given size in the host's layout and loads it: the listeners hear of the
 * load, the host's handler of a failure.
 */
public class BannerAdLoader {
    private final AdView adView;
    private final RelativeLayout layout;
    private final AdSlot slot;
    private final d_2<m_2> errorHandler;
    private final g_2 listener;

    public BannerAdLoader(Context context, RelativeLayout layout, AdConfig adConfig, AdSlot slot, int width, int height,
                          d_2<m_2> errorHandler, g_2 listener) {
        this.adView = new AdView(context);
        this.layout = layout;
        this.slot = slot;
        this.errorHandler = errorHandler;
        this.listener = listener;
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(slot.getAdUnitId());
    }

    public void loadAd(final AdLoadListener loadListener) {
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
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
        adView.loadAd(new AdRequestFactory().createAdRequest());
    }
}

/*
 * Creates an AdView of the given width and height for the slot's ad unit. On loadAd it adds the
 * view to the host layout and loads it, and the view's own AdListener forwards results to loaded
 * and failed.
 */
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

/**
 * Places a banner of the given size in the host's layout and loads it.
 */
public class BannerAdLoader extends AdLoader {
    private final AdView adView;
    private final RelativeLayout layout;

    public BannerAdLoader(Context context, RelativeLayout layout, AdConfig adConfig, AdSlot slot, int width, int height,
                          d_2<m_2> errorHandler, g_2 listener) {
        // The host listener's onAdLoaded becomes the base Runnable.
        super(slot, errorHandler, listener::onAdLoaded);
        this.adView = new AdView(context);
        this.layout = layout;
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(slot.getAdUnitId());
    }

    public void loadAd(final AdLoadListener loadListener) {
        // The view joins the layout on every call, so loadAd should run once per loader; adding
        // the same view a second time makes the layout throw.
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded(loadListener);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed(error);
            }
        });
        adView.loadAd(request());
    }
}

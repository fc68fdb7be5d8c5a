/*
 * Builds ad loaders for interstitial, rewarded and banner slots from one shared AdConfig and
 * starts each load through l.a. The constructor fixes the config from the given group and derives
 * the collector stored in a from it, so every later load uses that same config. Interstitial and
 * rewarded loads put their loader into b under the slot's key only after the load reports success.
 * Banner loads record nothing here. Each loader also receives d and the caller's listener or
 * delegate.
 */
package app.ads.scar;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l;
import com.unity3d.scar.adapter.common.m_2;

import adunit.AdUnit;

import adload.AdLoadListener;
import adload.AdSlot;

import adconfig.AdConfig;

import adloader.InterstitialAdLoader;
import adloader.RewardedAdLoader;
import adloader.BannerAdLoader;

import adsignal.AdSignalCollector;

public class UnityScarAdapter extends k_2 {

    private AdConfig adConfig;

    public UnityScarAdapter(final d_2<m_2> onScarLoadedListener,
                            String group) {
        super(onScarLoadedListener);
        // The group string becomes the ad unit; adConfig is built once here and shared by the
        // signal collector and every loader below.
        adConfig = new AdConfig(new AdUnit(group));
        a = new AdSignalCollector(adConfig);
    }

    @Override
    public void c(
            final Context context,
            final AdSlot slot,
            final h_2 listener) {
        // The loader is built on the calling thread; only loadAd runs inside the Runnable handed
        // to l.a.
        final InterstitialAdLoader loader = new InterstitialAdLoader(
                context,
                adConfig, slot, d, listener);
        l.a(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The entry is added only on success, so a failed load leaves nothing put
                        // into b for this slot key.
                        b.put(slot.getKey(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context, final AdSlot slot, final i_2 delegate) {
        final RewardedAdLoader loader = new RewardedAdLoader(
                context,
                adConfig, slot, d, delegate);
        l.a(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Same rule as the interstitial path: the loader is put into b only after
                        // its load succeeds.
                        b.put(slot.getKey(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void f(final Context context,
                  final RelativeLayout relativeLayout,
                  final AdSlot slot,
                  final int width, final int height,
                  final g_2 delegate) {
        final BannerAdLoader loader = new BannerAdLoader(
                context,
                relativeLayout,
                adConfig,
                slot,
                width, height,
                d, delegate);
        l.a(new Runnable() {
            @Override
            public void run() {
                // No load listener is passed, so this class never stores a banner loader.
                loader.loadAd(null);
            }
        });
    }

}

/*
 * Shared base for the three loaders. Each one builds a fresh, empty AdRequest and routes the SDK's
 * load results through loaded or failed. loaded runs the optional load listener, then the Runnable
 * taken from the host listener. failed calls errorHandler.a with a new m_2 built from the slot key
 * and the error's code and message. callback wraps both for the full-screen formats.
 */
package adloader;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.m_2;

import adload.AdLoadListener;
import adload.AdSlot;
import adrequest.AdRequestFactory;

/**
 * What the loaders share: a load is told to the load listener and the host's listener, a failure
 * to the host's handler.
 */
abstract class AdLoader {
    final AdSlot slot;
    private final d_2<m_2> errorHandler;
    private final Runnable listener;

    AdLoader(AdSlot slot, d_2<m_2> errorHandler, Runnable listener) {
        this.slot = slot;
        this.errorHandler = errorHandler;
        this.listener = listener;
    }

    AdRequest request() {
        return new AdRequestFactory().createAdRequest();
    }

    void loaded(AdLoadListener loadListener) {
        // The load listener may be null; the host Runnable runs either way.
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
        listener.run();
    }

    void failed(LoadAdError error) {
        errorHandler.a(new m_2(slot.getKey(), error.getCode(), error.getMessage()));
    }

    <T> AdLoadCallback<T> callback(final AdLoadListener loadListener) {
        return new AdLoadCallback<T>() {
            @Override
            public void onAdLoaded(T ad) {
                loaded(loadListener);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed(error);
            }
        };
    }
}

/*
 * Builds an ad request and asks the Google Mobile Ads query API to generate signal data for one ad
 * format. The result goes to a QueryInfoCallback that forwards to a CallbackAdapter built from the
 * adapter listener and the signal callback. generateSignal first resolves the ad unit id from the
 * format through the inherited getAdUnitId, then takes the same path as generateSignalWithAdUnit.
 */
package privoria;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adformat.AdFormatType;

import signals.CallbackAdapter;
import signals.SignalCallback;
import signals.SignalProvider;

import adrequest.AdRequestFactory;

public class QueryInfoSignalProvider extends SignalProvider {

    private AdRequestFactory adRequestFactory;

    public QueryInfoSignalProvider(AdRequestFactory adRequestFactory) {
        this.adRequestFactory = adRequestFactory;
    }

    @Override
    public void generateSignal(
            Context context,
            AdFormatType adFormatType,
            com.unity3d.scar.adapter.common.a_2 adapterListener,
            SignalCallback signalCallback) {
        String adUnitId = getAdUnitId(adFormatType);
        generateSignalWithAdUnit(context, adUnitId, adFormatType, adapterListener, signalCallback);
    }

    @Override
    public void generateSignalWithAdUnit(Context context, String adUnitId, AdFormatType adFormatType, com.unity3d.scar.adapter.common.a_2 adapterListener, SignalCallback signalCallback) {
        // A fresh request is built on each call from the factory injected at construction.
        AdRequest adRequest = adRequestFactory.createAdRequest();

        // 封装接收Signal和响应适配器事件的回调（CallbackAdapter）
        QueryInfoCallback queryInfoCallback = new QueryInfoCallback(adUnitId, new CallbackAdapter<>(adapterListener, signalCallback));

        // 生成Signal信息
        QueryInfo.generate(context, getAdFormat(adFormatType), adRequest, queryInfoCallback);
    }

    /**
     * Any type other than BANNER, INTERSTITIAL or REWARDED falls through to AdFormat.UNKNOWN
     * rather than failing, while a null type throws NullPointerException at the switch.
     */
    public AdFormat getAdFormat(AdFormatType adFormatType) {
        AdFormat adFormat;

        switch (adFormatType) {
            case BANNER:
                adFormat = AdFormat.BANNER;
                break;
            case INTERSTITIAL:
                adFormat = AdFormat.INTERSTITIAL;
                break;
            case REWARDED:
                adFormat = AdFormat.REWARDED;
                break;
            default:
                adFormat = AdFormat.UNKNOWN;
        }

        return adFormat;
    }
}

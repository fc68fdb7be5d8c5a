/*
 * Relays query-info generation results to a SignalListener: failures pass the error string
 * through, while successes send the ad unit id given at construction, the query string and the
 * QueryInfo.
 */
package privoria;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.SignalListener;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private String adUnitId;
    private SignalListener listener;

    public QueryInfoCallback(String adUnitId, SignalListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onFailure(String error) {
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        listener.onSignal(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}

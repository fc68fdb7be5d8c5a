/*
 * Receives a query generated for an ad unit together with its Google QueryInfo, or an error text.
 */
package signals;

import com.google.android.gms.ads.query.QueryInfo;

public interface SignalListener {
    void onSignal(String adUnitId, String query, QueryInfo queryInfo);

    void onFailure(String error);
}

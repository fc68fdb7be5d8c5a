package signals;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

/**
 * Hands a generated signal to the signal callback; a failure goes to the callback and to the
 * host's signals listener.
 */
public class CallbackAdapter<T extends a_2> implements SignalListener {
    private final T adapterListener;
    private final SignalCallback signalCallback;

    public CallbackAdapter(T adapterListener, SignalCallback signalCallback) {
        this.adapterListener = adapterListener;
        this.signalCallback = signalCallback;
    }

    @Override
    public void onSignal(String adUnitId, String query, QueryInfo queryInfo) {
        // QueryInfo is dropped; only the query string is passed on as the signal.
        signalCallback.onSuccess(adUnitId, query);
    }

    @Override
    public void onFailure(String error) {
        // A failure goes to both: adapterListener first, then signalCallback. A success reaches
        // only signalCallback.
        adapterListener.b(error);
        signalCallback.onFailure(error);
    }
}

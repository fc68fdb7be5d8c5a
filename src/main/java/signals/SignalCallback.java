package signals;

/**
 * Told the signal generated for an ad unit, or why none could be.
 */
public interface SignalCallback {
    /**
     * adUnitId is the ad unit the signal was generated for.
     */
    void onSuccess(String adUnitId, String signal);

    void onFailure(String error);
}

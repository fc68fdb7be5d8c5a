package callback;

/**
 * Told by DataAgent.initSdk whether the analytics agent was created.
 */
public interface InitListener {
    void onInitSuccess();

    /**
     * onError gets the reason the agent could not be created; onInitSuccess is called when it was
     * created.
     */
    void onError(String msg);
}

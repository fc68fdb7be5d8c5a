package adload;

/**
 * One placement the host asks an ad for: its key in the adapter's loaded ads, and the ad unit
 * to load from.
 */
public class AdSlot {
    private final String key;
    private final String adUnitId;

    /**
     * Neither value is checked here; a null key reaches the host's error handler unchanged.
     */
    public AdSlot(String key, String adUnitId) {
        this.key = key;
        this.adUnitId = adUnitId;
    }

    public String getKey() {
        return key;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}

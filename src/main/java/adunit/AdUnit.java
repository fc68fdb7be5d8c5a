package adunit;

/**
 * The ad network's ad unit an adapter serves, named by the host's group.
 */
public class AdUnit {
    private final String id;

    /**
     * The id is stored as given; null or empty is not rejected.
     */
    public AdUnit(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

/*
 * Wraps one AdUnit; the signal collector reads its id from here.
 */
package adconfig;

import adunit.AdUnit;

public class AdConfig {
    private final AdUnit adUnit;

    public AdConfig(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }
}

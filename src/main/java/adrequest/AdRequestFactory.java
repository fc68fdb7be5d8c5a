/*
 * Builds a default AdRequest with no extras for each load or signal.
 */
package adrequest;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}

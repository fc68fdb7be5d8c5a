package support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;

public class BillingSupport {
    /**
     * True when the connected Play Billing supports ProductDetails (the v5 API).
     */
    public static boolean isProductDetailsSupported(BillingClient client) {
        // Any code other than OK, such as FEATURE_NOT_SUPPORTED or SERVICE_DISCONNECTED, counts as
        // unsupported.
        return client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    /**
     * True when the Play Store app is installed.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        try {
            // Only checks that the package is installed. NameNotFoundException means it is absent.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

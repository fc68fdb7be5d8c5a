/*
 * Reads the attribution ids of two SDKs: Adjust's by a direct call, and AppsFlyer's by reflection
 * so the app still runs without that SDK.
 */
package util;

import android.content.Context;

import com.adjust.sdk.Adjust;

import app.net.ClassUtil;

public class AdIdUtil {
    public static String getAdjustAdId() {
        return Adjust.getAdid();
    }

    /**
     * The AppsFlyer id, read only when the AppsFlyer SDK is in the app; "" otherwise.
     */
    public static String getAppsFlyerId(Context context) {
        if (!ClassUtil.isClassPresent("com.appsflyer.AppsFlyerLib")) {
            return "";
        }
        // Any reflection failure also yields "", so callers never see an exception from this
        // method.
        try {
            Class<?> lib = Class.forName("com.appsflyer.AppsFlyerLib");
            Object instance = lib.getMethod("getInstance").invoke(null);
            // The cast keeps a null id as null rather than "".
            return (String) lib.getMethod("getAppsFlyerUID", Context.class).invoke(instance, context);
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Static helpers that read device, locale, display and package attributes from Android system
 * APIs. They return fallbacks instead of throwing on the failures handled here. These are
 * "UNKNOWN" for blank Build fields, an empty string or null for package data, false for flags, and
 * a zero-filled size array when both display lookups fail. No state is kept between calls.
 */
package app.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;
import app.cache.Logger;

public class DeviceInfo {

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isEmpty(manufacturer)) {
            return "UNKNOWN";
        }
        return manufacturer.trim();
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (StringUtils.isEmpty(model)) {
            return "UNKNOWN";
        }
        return model.trim();
    }

    /**
     * getOsVersion.
     *
     * @return String
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        if (StringUtils.isEmpty(osVersion)) {
            return "UNKNOWN";
        }
        return osVersion.trim();
    }

    /**
     * getLanguage.
     *
     * @return String
     */
    public static String getLanguage() {
        // From API 24 on, the first entry of the user's preferred locale list is used instead of
        // the default locale.
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        // getLanguage gives only the language part; the script comes from getScript.
        if (language.contains("zh") && locale.getScript().contains("Hant")) {
            // For example, zh-Hant-TW gives "tw" and zh-Hans-CN gives "zh". A plain zh locale with
            // no script stays "zh", and other languages such as "en" return their code unchanged.
            language = "tw";
        } else if (language.contains("zh") && locale.getScript().contains("Hans")) {
            language = "zh";
        }
        return language;
    }

    /**
     * For rotations 0 and 180 the reported width is kept; for 90 and 270 width and height are
     * swapped, so the result is given in the display's natural orientation.
     */
    private static int widthForRotation(int orientation, int width, int height) {
        return (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) ? width
                : height;
    }

    private static int heightForRotation(int orientation, int width, int height) {
        return (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) ? height
                : width;
    }

    /**
     * Returns {width, height} in pixels; for example, a display reporting 2400 x 1080 at
     * ROTATION_90 yields {1080, 2400}. If any step throws, DisplayMetrics values are used without
     * rotation adjustment. If resources are null, the array stays {0, 0}.
     */
    public static int[] getScreenSize(Context context) {
        int[] screenSize = new int[2];
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int orientation = display.getRotation();
            Point point = new Point();
            display.getRealSize(point);
            int width = point.x;
            int height = point.y;
            screenSize[0] = widthForRotation(orientation, width, height);
            screenSize[1] = heightForRotation(orientation, width, height);
        } catch (Exception e) {
            if (context.getResources() != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenSize[0] = dm.widthPixels;
                screenSize[1] = dm.heightPixels;
            }
        }
        return screenSize;
    }

    /**
     * isLargeScreen.
     *
     * @param context 上下文
     * @return isLargeScreen
     */
    public static boolean isLargeScreen(Context context) {
        // Masks out only the size bucket of screenLayout, so both LARGE and XLARGE count as large.
        int screenLayout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    /**
     * getAppVersion
     */
    public static String getAppVersion(Context context) {
        // Returns this app's versionName, or an empty string if the package lookup throws.
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when the secure setting bluetooth_name equals a fixed literal. A null context, a
     * read failure or any other name gives false.
     */
    public static boolean isTestDevice(Context context) {
        Logger.info("[isTestDeviceDebugModle] start check device modle");
        if (context == null) {
            return false;
        }

        boolean isDebugMode = false;

        try {
            String deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            Logger.info("[isTestDeviceDebugModle] Device has open name: " + deviceName);
            isDebugMode = "acme_Android_Test_Device".equals(deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("[isTestDeviceDebugModle] Device has open debugModle: " + isDebugMode);
        return isDebugMode;
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null for an empty key,
     * a missing bundle, a missing key or a failed lookup.
     */
    public static String getMetaString(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Same lookup as getMetaString, but Bundle.getBoolean gives false for a missing key, so an
     * absent key and false cannot be told apart.
     */
    public static Boolean getMetaBoolean(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                return bundle.getBoolean(key);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return false;
    }
}

package appinfo;

/**
 * App and device fields sent with every billing request; PurchaseVerifier.init fills them.
 */
public class AppInfo {
    /**
     * Unsynchronized statics, null until init sets them; appsflyerId and gaid stay null while
     * their setting is off.
     */
    public static String platform;
    public static String language;
    public static String country;
    public static String osVersion;
    public static String model;
    public static String packageName;
    public static String appVersion;
    public static String appsflyerId;
    public static String gaid;
}

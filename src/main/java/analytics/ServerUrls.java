/*
 * Fixed endpoint lists: NTP host names, and three numbered tracking base URLs for each of the
 * general, China and v2 endpoints, of which SdkConfig takes entry 0 as the default.
 */
package analytics;

public class ServerUrls {

    public static final String[] ntpServers = { "ntp.aliyun.com", "ntp.tencent.com", "time.google.com",
            "time.windows.com", "time.apple.com" };
    public static final String[] trackUrls = { "https://e5log1.tracker.example/track/app/",
            "https://e5log2.tracker.example/track/app/", "https://e5log3.tracker.example/track/app/" };
      public static final String[] trackUrlsCn = { "https://e5log1.tracker-cn.example/track/app/",
            "https://e5log2.tracker-cn.example/track/app/", "https://e5log3.tracker-cn.example/track/app/" };
    public static final String[] trackUrlsV2 = { "https://e3log1.tracker.example/track/v2/",
            "https://e3log2.tracker.example/track/v2/", "https://e3log3.tracker.example/track/v2/" };
}

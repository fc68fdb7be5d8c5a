package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK: track calls are logged under the tag "Adjust"; the adid and the
 * attribution are whatever a test or run sets (null, as before Adjust has answered, by default).
 */
public class Adjust {
    public static String adid;
    public static AdjustAttribution attribution;

    /**
     * Only logs; the real SDK sends the event to Adjust.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken + " " + event.partnerParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue revenue) {
        Log.i("Adjust", "trackAdRevenue " + revenue.source + " " + revenue.revenue + " " + revenue.currency
                + " " + revenue.network + " " + revenue.unit + " " + revenue.placement);
    }

    public static String getAdid() {
        return adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }
}

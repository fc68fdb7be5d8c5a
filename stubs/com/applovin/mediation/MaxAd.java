package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for one loaded AppLovin MAX ad; it earns the revenue set in AppLovinSdk when loaded.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue = AppLovinSdk.adRevenue;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Always "AppLovin", whatever network filled the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}

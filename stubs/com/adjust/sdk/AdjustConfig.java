package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's config constants.
 */
public class AdjustConfig {
    public static final String AD_REVENUE_APPLOVIN_MAX = "applovin_max_sdk";
}

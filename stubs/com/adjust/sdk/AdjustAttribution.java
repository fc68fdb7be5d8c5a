package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's attribution.
 */
public class AdjustAttribution {
    public String network;
    public String trackerName;
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;
}

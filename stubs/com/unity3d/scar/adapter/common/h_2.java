package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's interstitial listener: told when the ad has loaded.
 */
public interface h_2 {
    void onAdLoaded();
}

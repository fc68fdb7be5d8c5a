package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's rewarded listener: told when the ad has loaded.
 */
public interface i_2 {
    void onAdLoaded();
}

package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's banner listener: told when the banner has loaded.
 */
public interface g_2 {
    void onAdLoaded();
}

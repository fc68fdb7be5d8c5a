package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's ad error event: the slot, the ad network's code and message.
 */
public class m_2 {
    public final String key;
    public final int code;
    public final String message;

    public m_2(String key, int code, String message) {
        this.key = key;
        this.code = code;
        this.message = message;
    }
}

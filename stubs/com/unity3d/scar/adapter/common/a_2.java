package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's signals listener: told the collected signals (JSON by format) or
 * why one could not be made.
 */
public interface a_2 {
    void a(String signals);

    void b(String error);
}

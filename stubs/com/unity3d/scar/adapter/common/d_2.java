package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the Unity ads host's event handler; the adapter reports load failures through it.
 */
public interface d_2<T> {
    void a(T event);
}

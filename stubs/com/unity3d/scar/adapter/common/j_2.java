package com.unity3d.scar.adapter.common;

import android.content.Context;

/**
 * Stand-in for the Unity ads host's signal collector type: collects the bidding signals of the
 * adapter's formats for the listener.
 */
public interface j_2 {
    void a(Context context, a_2 listener);
}

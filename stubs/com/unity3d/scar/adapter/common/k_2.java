package com.unity3d.scar.adapter.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Unity ads host's base of an ad network adapter: a is its signal collector, b
 * the loaded ads by slot key, d the handler its load failures go to. The host calls c
 * (interstitial), e (rewarded) and f (banner).
 */
public abstract class k_2 {
    protected j_2 a;
    protected final Map<String, Object> b = new ConcurrentHashMap<>();
    protected final d_2<m_2> d;

    protected k_2(d_2<m_2> d) {
        this.d = d;
    }

    public j_2 getSignalCollector() {
        return a;
    }

    public Object getLoadedAd(String key) {
        return b.get(key);
    }

    public abstract void c(android.content.Context context, adload.AdSlot slot, h_2 listener);

    public abstract void e(android.content.Context context, adload.AdSlot slot, i_2 listener);

    public abstract void f(android.content.Context context, android.widget.RelativeLayout layout, adload.AdSlot slot,
                           int width, int height, g_2 listener);
}

/*
 * Parses a JSON manifest string into a version string and two lists of resource entries, sorted by
 * each entry's numeric type. The static rRK(String) reads the top-level object, turns each element
 * of the "resources" array into a ResourceItem through ResourceItem.Io(JSONObject), and then
 * stores the lists through the setters. Type 1 entries are all kept, while only the first ten type
 * 2 entries are kept. Empty input or text that fails to parse gives null instead of a manifest.
 */
package com.bytedance.sdk.openadsdk.yL.rRK;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Io {
    private String version;
    private List<ResourceItem> type2Items;
    private List<ResourceItem> type1Items;

    public void Io(String str) {
        this.version = str;
    }

    public List<ResourceItem> kf() {
        return this.type2Items;
    }

    public void rRK(List<ResourceItem> list) {
        this.type2Items = list;
    }

    public void Io(List<ResourceItem> list) {
        this.type1Items = list;
    }

    public List<ResourceItem> rRK() {
        return this.type1Items;
    }

    /**
     * A null or empty string, or text that JSONObject cannot parse, returns null. A missing or
     * empty "resources" array still returns a manifest, with two empty lists.
     */
    public static Io rRK(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            Io resourceManifest = new Io();
            resourceManifest.Io(jSONObject.optString("version"));
            JSONArray optJSONArray = jSONObject.optJSONArray("resources");
            ArrayList type1Items = new ArrayList();
            ArrayList type2Items = new ArrayList();
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // Io(JSONObject) passes that null through, so such elements are skipped.
                    ResourceItem fromJson = ResourceItem.Io(optJSONArray.optJSONObject(i));
                    if (fromJson != null) {
                        // Entries of any other type are dropped, including a missing "type", which
                        // optInt reads as 0. With 12 type 2 entries, the first 10 are kept and the
                        // last 2 are ignored.
                        if (fromJson.type == 1) {
                            type1Items.add(fromJson);
                        } else if (fromJson.type == 2 && type2Items.size() < 10) {
                            type2Items.add(fromJson);
                        }
                    }
                }
            }
            resourceManifest.Io(type1Items);
            resourceManifest.rRK(type2Items);
            return resourceManifest;
        } catch (JSONException unused) {
            return null;
        }
    }

    public String Io() {
        return this.version;
    }

    public static class ResourceItem {
        private String url;
        private int type;
        private String md5;

        public String Io() {
            return this.url;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ResourceItem)) {
                return super.equals(obj);
            }
            // Both url and md5 must be non-null and equal. An item with a null url never equals
            // anything, including itself. A non-ResourceItem argument falls back to Object
            // identity.
            return this.url != null && this.url.equals(((ResourceItem) obj).url) && this.md5 != null && this.md5.equals(((ResourceItem) obj).md5);
        }

        public static ResourceItem Io(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            ResourceItem resourceItem = new ResourceItem();
            // optString gives an empty string for a missing key, so parsed items never carry a
            // null url or md5 from absent keys. optInt gives 0 for a missing type.
            resourceItem.url = jSONObject.optString("url");
            resourceItem.md5 = jSONObject.optString("md5");
            resourceItem.type = jSONObject.optInt("type");
            return resourceItem;
        }
    }
}

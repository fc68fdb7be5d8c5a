package com.bytedance.sdk.openadsdk.yL.rRK;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Io {
    private String Io_4;
    private List<Io_2> kf;
    private List<Io_2> rRK;

    public void Io(String str) {
        this.Io_4 = str;
    }

    public List<Io_2> kf() {
        return this.kf;
    }

    public void rRK(List<Io_2> list) {
        this.kf = list;
    }

    public void Io(List<Io_2> list) {
        this.rRK = list;
    }

    public List<Io_2> rRK() {
        return this.rRK;
    }

    /**
     * Returns null for empty text or malformed JSON. Items of type 1 are stored through Io(List)
     * and read back with rRK(); items of type 2 are stored through rRK(List) and read back with
     * kf(). Other types are dropped.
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
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            // A missing or empty "resources" array still yields a manifest with two empty lists,
            // not null.
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    Io_2 fromJson = Io_2.Io(optJSONArray.optJSONObject(i));
                    if (fromJson != null) {
                        if (fromJson.kf == 1) {
                            arrayList.add(fromJson);
                        } else if (fromJson.kf == 2 && arrayList2.size() < 10) {
                            arrayList2.add(fromJson);
                        }
                    }
                }
            }
            resourceManifest.Io(arrayList);
            resourceManifest.rRK(arrayList2);
            return resourceManifest;
        } catch (JSONException unused) {
            return null;
        }
    }

    public String Io() {
        return this.Io_4;
    }

    public static class Io_2 {
        private String Io;
        private int kf;
        private String rRK;

        public String Io() {
            return this.Io;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items are equal only when both url and md5 are non-null and match; type is
            // ignored. hashCode is not overridden, so hash-based collections will not treat equal
            // items as duplicates.
            if (!(obj instanceof Io_2)) {
                return super.equals(obj);
            }
            String str = this.Io;
            return str != null && str.equals(((Io_2) obj).Io) && this.rRK != null && this.rRK.equals(((Io_2) obj).rRK);
        }

        public static Io_2 Io(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            Io_2 resourceItem = new Io_2();
            // optString and optInt never throw, so missing keys give "" and 0. A type of 0 fits
            // neither list in the parser.
            resourceItem.Io = jSONObject.optString("url");
            resourceItem.rRK = jSONObject.optString("md5");
            resourceItem.kf = jSONObject.optInt("type");
            return resourceItem;
        }
    }
}

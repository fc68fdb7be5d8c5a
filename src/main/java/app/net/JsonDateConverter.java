/*
 * Copies org.json trees and turns every java.util.Date value into a string in the pattern
 * "yyyy-MM-dd HH:mm:ss.SSS". convertDatesInArray and convertDatesInObject call each other to reach
 * nested arrays and objects, and each builds a new container. copyWithDates writes the converted
 * values into a target object the caller passes in. A null time zone leaves each formatter on the
 * default zone. All other values are copied as they are.
 */
package app.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDateConverter {
    /**
     * Entries for which opt returns null are dropped rather than copied, so the elements after
     * them move down one index in the result.
     */
    public static JSONArray convertDatesInArray(JSONArray array, TimeZone tz) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value != null) {
                if (value instanceof Date) {
                    // A new formatter is built for each Date value, so no formatter state is
                    // shared between values or calls.
                    SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                    if (tz != null) {
                        iso8601Format.setTimeZone(tz);
                    }
                    newArray.put(iso8601Format.format((Date) value));
                } else if (value instanceof JSONArray) {
                    newArray.put(convertDatesInArray((JSONArray) value, tz));
                } else if (value instanceof JSONObject) {
                    newArray.put(convertDatesInObject((JSONObject) value, tz));
                } else {
                    newArray.put(value);
                }
            }
        }
        return newArray;
    }

    /**
     * A key whose get throws JSONException is logged and left out, and the rest of the object is
     * still copied.
     */
    public static JSONObject convertDatesInObject(JSONObject object, TimeZone tz) {
        JSONObject newObject = new JSONObject();
        Iterator<String> keys = object.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = object.get(key);
                if (value instanceof Date) {
                    SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                    if (tz != null) {
                        iso8601Format.setTimeZone(tz);
                    }
                    newObject.put(key, iso8601Format.format((Date) value));
                } else if (value instanceof JSONArray) {
                    newObject.put(key,convertDatesInArray((JSONArray) value,tz));
                } else if (value instanceof JSONObject) {
                    newObject.put(key,convertDatesInObject( (JSONObject) value,tz ));
                } else {
                    newObject.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newObject;
    }

    /**
     * Keys already present in the target are overwritten. Unlike convertDatesInObject, a
     * JSONException here propagates and stops the copy, leaving the keys written so far in the
     * target.
     */
    public static void copyWithDates(JSONObject from, JSONObject to, TimeZone tz) throws JSONException{
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = from.get(key);
            if (value instanceof Date) {
                SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                if (tz != null) {
                    iso8601Format.setTimeZone(tz);
                }
                to.put(key, iso8601Format.format((Date) value));
            } else if (value instanceof JSONArray) {
                to.put(key,convertDatesInArray((JSONArray) value,tz));
            } else if (value instanceof JSONObject) {
                to.put(key,convertDatesInObject( (JSONObject) value,tz ));
            } else {
                to.put(key, value);
            }
        }
    }
}

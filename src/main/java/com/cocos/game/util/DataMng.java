/*
 * Persists string and int settings in the app's private SharedPreferences file named "setting",
 * reached through an Activity that setActive must supply before any read or write. One lazily
 * created shared instance holds that Activity. Failures are caught inside each method, so a
 * missing Activity makes a read return its default and a write do nothing.
 */
package com.cocos.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataMng {
    private static DataMng instance;
    private Activity active = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DataMng getInstance() {
        if (instance == null) {
            instance = new DataMng();

        }
        return instance;
    }

    public void setActive(Activity active) {
        this.active = active;
    }

    public Activity getActive() {
        return active;
    }

    /**
     * 设置存储数据
     *
     * @param key   键名
     * @param value 一串字符串
     */
    public void setData(String key, String value) {
        // Stays null if getting the preferences fails, so the finally block skips apply; a null
        // active therefore drops the write after printing the stack trace.
        SharedPreferences.Editor editor = null;
        try {
            SharedPreferences sharedPreferences = active.getSharedPreferences("setting", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                try {
                    // apply queues the write to disk without blocking, unlike the commit used for
                    // ints.
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public void setIntData(String key, int value) {
        SharedPreferences.Editor editor = null;
        try {
            SharedPreferences sharedPreferences = active.getSharedPreferences("setting", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                // commit writes synchronously, and an exception thrown here is not caught in this
                // method.
                editor.commit();
            }
        }

    }

    /**
     * 获取存储数据
     *
     * @param key          键名
     * @param defaultValue 默认值
     * @return 存储的值，读取失败时为默认值
     */
    public String getData(String key, String defaultValue) {
        String result = "";
        try {
            SharedPreferences sharedPreferences = active.getSharedPreferences("setting", Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a null active, and also a value stored under key with another type, which
            // getString rejects with an exception.
            result = defaultValue;
        }
        return result;
    }

    public int getIntData(String key, int defaultValue) {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = active.getSharedPreferences("setting", Context.MODE_PRIVATE);
            result = sharedPreferences.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }
}

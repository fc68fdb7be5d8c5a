/*
 * Gathers device and app helpers for a Cocos game: vibration, country, language, screen ratio,
 * version name and an AppLovin consent flag, plus callbacks that run JavaScript on the game side.
 * init must be called first with a Context and an Activity, because the static helpers read the
 * Context through the shared instance and vibration uses the Vibrator that init looks up. Each
 * callback builds a JavaScript statement and posts it with CocosHelper.runOnGameThread, where
 * CocosJavascriptJavaBridge.evalString runs it. Failures are printed rather than thrown.
 */
package com.cocos.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cocos.game.event.EasUserMng;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 项目活动的管理类
 */
public class UtilManager {
    /**
     * 是否测试模式
     */
    public static boolean isDebug = false;
    /**
     * 管理类
     */
    private static UtilManager instance;
    /**
     * 项目服务
     */
    private Context contextActive = null;
    private Activity myActivity = null;

    /**
     * 获取管理类
     */
    public static UtilManager getInstance() {
        if (instance == null) {
            instance = new UtilManager();

        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 程序的contex实例
     */
    public void init(Context context, Activity activity) {
        // Both references are held for the life of the shared instance and returned unchanged by
        // the getters.
        contextActive = context;
        myActivity = activity;

        try {
            // A failure here is swallowed and leaves vibrator null, so later playVibrate calls
            // only print an exception.
            vibrator = (Vibrator) contextActive.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception ex) {

        }
    }

    /**
     * 获取Contex
     */
    public Context getContextActive() {
        return contextActive;
    }

    /**
     * 获取Activity
     */
    public Activity getActive() {
        return myActivity;
    }

    /**
     * Shared by every caller and set only by init.
     */
    public static Vibrator vibrator;

    public static void playVibrate(int time) {
        try {
            // API 26 and newer take a one-shot VibrationEffect at default amplitude, and older
            // versions use the plain millisecond overload. For example, time 50 vibrates for 50 ms
            // either way.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(time);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getCountryCode() {
        try {
            String countryCode_def = Locale.getDefault().getCountry();
            Context context = UtilManager.getInstance().getContextActive();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String countryCode_net = tm.getNetworkCountryIso();
            String countryCode_sim = tm.getSimCountryIso();
            // Fallback used when all three sources are empty.
            String countryCode = "GB";

            // Priority goes to the default Locale's country, then the network's country, then the
            // SIM's, and the first non-empty one wins. For example, an empty locale country with
            // network "fr" returns "fr".
            if (countryCode_def != null && countryCode_def.length() > 0) {
                countryCode = countryCode_def;
            } else if (countryCode_net != null && countryCode_net.length() > 0) {
                countryCode = countryCode_net;
            } else if (countryCode_sim != null && countryCode_sim.length() > 0) {
                countryCode = countryCode_sim;
            }

            return countryCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached when any lookup throws, such as before init has stored a Context.
        return "GB";
    }

    public static String getCurrentLanguage() {
        Resources resources = UtilManager.getInstance().getContextActive().getResources();
        android.content.res.Configuration config = resources.getConfiguration();
        java.util.Locale locale = config.locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (country != null) {
            // The country is lowercased first, so "TW", "tw" or "HK" all match; only then is the
            // language checked for replacement by "tw".
            if (country.toLowerCase().contains("tw") || country.toLowerCase().contains("hk")) {
                if (lang == "zh") {
                    lang = "tw";
                }
            }
        }

        return lang;
    }

    public static double getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        double value = 0;

        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();

            wm.getDefaultDisplay().getMetrics(outMetrics);

            int width = outMetrics.widthPixels;

            int height = outMetrics.heightPixels;

            if (width != 0 && height != 0) {
                // Height is divided by width as a float, then widened to double. For example, 1080
                // by 2400 pixels gives 2400 / 1080.0, about 2.22. The value stays 0 when either
                // side is 0 or no WindowManager is returned.
                value = height / (float) width;
            }
        }

        return value;
    }

    public static void callbackCompaign(String compaignId) {
        final String cmd = "window.NativeUtils.callbackCompaign();";
        // Posted to the game thread, so the evaluation runs there and not on the caller's thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public static void callbackInitABTestInfo() {
        final String cmd = "window.NativeUtils.callbackInitABTestInfo();";
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void callbackCountryCode(String countryCode) {

        // The code is placed inside double quotes as a JavaScript string literal, so "GB" yields
        // window.NativeUtils.setCountryCode("GB");.
        final String cmd = String.format("window.NativeUtils.setCountryCode(\"%s\");", countryCode);
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by ReviewManager when a review attempt ends, is skipped, or fails.
     */
    public static void callbackRateApi() {
        final String cmd = "window.NativeUtils.callbackRateApi();";
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void setHasUserConsent() {
        try {
            // Always reports consent as granted, using the Context stored by init.
            AppLovinPrivacySettings.setHasUserConsent(true, UtilManager.getInstance().getContextActive());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void callProductsFunction(List<Map> productList) {
        // A null list sends nothing to the game.
        if(productList == null){
            return;
        }

        // Gson serialises the list to JSON, which is passed inside single quotes as one string
        // argument. For example, one map {id=a} becomes callProductList('[{"id":"a"}]').
        final String cmd = String.format("window.PayService.callProductList('%s');", new Gson().toJson(productList));
        Log.d("purchase product:", cmd);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(cmd);
                } catch (Exception ex) {
                    Log.e("purchase error:", ex.getMessage());
                    ex.printStackTrace();
                }

            }
        });
    }

    public static String getVersionName() {
        try {
            Context context = UtilManager.getInstance().getContextActive();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fixed string returned when the package lookup fails, for example before init.
        return "V1.1.3.5086.";
    }

    public static void dotLogout() {
        try {
            // Runs before the JavaScript logout callback is posted; if it throws, the callback is
            // not posted.
            EasUserMng.dotLastLogin();

            final String cmd = "window.EASDotService.callBackLogout();";

            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(cmd);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Reports user-profile properties to DataAgent. These cover the first login with device, Adjust id
 * and install-attribution details, the last login time, and single properties passed as
 * "key#value" strings. The add, set and set-once variants differ only in which DataAgent report
 * they call, and the values "Y" and "N" are turned into booleans. The reporting methods catch
 * their own exceptions and log them through Logger rather than throwing.
 */
package com.cocos.game.event;

import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos.game.util.UtilManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import analytics.DataAgent;
import app.cache.Logger;

public class EasUserMng {
    /*
     * 用户统计
     * */

    public static void dotUserFirstLogin(String data, String register) {
        // Always reports the login time, device model, version name and Adjust id. Install
        // attribution is added only when data is "adjustsdk_init", which is the case where the
        // Adjust attribution is read and reported.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            AdjustAttribution attr = Adjust.getAttribution();
            Map params = new HashMap();
            // Sent as epoch milliseconds, not as a formatted date.
            params.put("first_login_time", now.getTime());
            // The Adjust id is added only when it is non-null, and the same value is stored under
            // both oaid and adjust_id.
            if (Adjust.getAdid() != null) {
                params.put("oaid", Adjust.getAdid());
            }
            params.put("device_info", Build.MODEL);
            params.put("test_id", UtilManager.getVersionName());
            if (Adjust.getAdid() != null) {
                params.put("adjust_id", Adjust.getAdid());
            }

            // Runs before either report, whichever value data has.
            UtilManager.callbackInitABTestInfo();

            if ("adjustsdk_init".equals(data)) {
                String campaignNameStr = "";
                if (Adjust.getAdid() != null) {
                    params.put("adjust_id", Adjust.getAdid());
                }
                if (attr != null) {
                    // For "Unattributed" installs the Facebook referrer JSON is parsed; with no
                    // referrer only the network is reported, and a malformed one ends in the catch
                    // below and nothing is reported.
                    if ("Unattributed".equalsIgnoreCase(attr.network)) {
                        Map fbGroupMap = new Gson().fromJson(attr.fbInstallReferrer, HashMap.class);
                        if (fbGroupMap == null) {
                            fbGroupMap = new HashMap();
                        }
                        params.put("network", "fb");
                        // For campaign, the fb_install_referrer_ prefixed key wins over the plain
                        // campaign_group_name key. Creative is chosen the same way between the two
                        // adgroup_name keys below, and ad_group comes only from the prefixed
                        // campaign_name key.
                        if (fbGroupMap.get("fb_install_referrer_campaign_group_name") != null && (fbGroupMap.get("fb_install_referrer_campaign_group_name")).toString().length() > 0) {
                            params.put("campaign", fbGroupMap.get("fb_install_referrer_campaign_group_name"));
                            // The chosen campaign is also kept in campaignNameStr for the purchase
                            // check after reporting.
                            campaignNameStr = (String)fbGroupMap.get("fb_install_referrer_campaign_group_name");
                        } else if (fbGroupMap.get("campaign_group_name") != null && (fbGroupMap.get("campaign_group_name")).toString().length() > 0) {
                            params.put("campaign", fbGroupMap.get("campaign_group_name"));
                            campaignNameStr = (String)fbGroupMap.get("campaign_group_name");
                        }
                        if (fbGroupMap.get("fb_install_referrer_adgroup_name") != null && (fbGroupMap.get("fb_install_referrer_adgroup_name")).toString().length() > 0) {
                            params.put("creative", fbGroupMap.get("fb_install_referrer_adgroup_name"));
                        } else if (fbGroupMap.get("adgroup_name") != null && (fbGroupMap.get("adgroup_name")).toString().length() > 0) {
                            params.put("creative", fbGroupMap.get("adgroup_name"));
                        }
                        if (fbGroupMap.get("fb_install_referrer_campaign_name") != null && (fbGroupMap.get("fb_install_referrer_campaign_name")).toString().length() > 0) {
                            params.put("ad_group", fbGroupMap.get("fb_install_referrer_campaign_name"));
                        }
                    }
                    else if (attr.fbInstallReferrer != null && attr.fbInstallReferrer.length() > 0) {
                        Map fbGroupMap = new Gson().fromJson(attr.fbInstallReferrer, HashMap.class);
                        params.put("network", "fb");
                        if (fbGroupMap.get("fb_install_referrer_campaign_group_name") != null && (fbGroupMap.get("fb_install_referrer_campaign_group_name")).toString().length() > 0) {
                            params.put("campaign", fbGroupMap.get("fb_install_referrer_campaign_group_name"));
                            campaignNameStr = (String)fbGroupMap.get("fb_install_referrer_campaign_group_name");
                        } else if (fbGroupMap.get("campaign_group_name") != null && (fbGroupMap.get("campaign_group_name")).toString().length() > 0) {
                            params.put("campaign", fbGroupMap.get("campaign_group_name"));
                            campaignNameStr = (String)fbGroupMap.get("campaign_group_name");
                        }
                        if (fbGroupMap.get("fb_install_referrer_adgroup_name") != null && (fbGroupMap.get("fb_install_referrer_adgroup_name")).toString().length() > 0) {
                            params.put("creative", fbGroupMap.get("fb_install_referrer_adgroup_name"));
                        } else if (fbGroupMap.get("adgroup_name") != null && (fbGroupMap.get("adgroup_name")).toString().length() > 0) {
                            params.put("creative", fbGroupMap.get("adgroup_name"));
                        }
                        if (fbGroupMap.get("fb_install_referrer_campaign_name") != null && (fbGroupMap.get("fb_install_referrer_campaign_name")).toString().length() > 0) {
                            params.put("ad_group", fbGroupMap.get("fb_install_referrer_campaign_name"));
                        }
                    } else {
                        // With no Facebook referrer, Adjust's own attribution fields are copied,
                        // and only those that are non-empty.
                        if (attr.network != null && attr.network.length() > 0) {
                            params.put("network", attr.network);
                        }
                        if (attr.campaign != null && attr.campaign.length() > 0) {
                            params.put("campaign", attr.campaign);
                            campaignNameStr = attr.campaign;
                        }
                        if (attr.adgroup != null && attr.adgroup.length() > 0) {
                            params.put("ad_group", attr.adgroup);
                        }
                        if (attr.creative != null && attr.creative.length() > 0) {
                            params.put("creative", attr.creative);
                        }
                    }
                }
                DataAgent.reportUserSetOnce(params);

                // The check is case-insensitive. A campaign named "Spring_Purchase" triggers
                // callbackCompaign, while an empty campaign or one without "purchase" does not.
                if(campaignNameStr!=null && campaignNameStr.length()>0 && campaignNameStr.toLowerCase().indexOf("purchase")>=0){
                    UtilManager.callbackCompaign(campaignNameStr);
                }
            } else {
                // For any data value other than "adjustsdk_init", only the base fields gathered
                // above are reported.
                DataAgent.reportUserSetOnce(params);
            }
        } catch (Exception e) {
            Logger.error("dotUserFirstLogin error" + e.getMessage());
        }
    }

    /**
     * Sends the current time in epoch milliseconds as last_login_time through reportUserSet.
     * Unlike the first-login data, this is reported on every call.
     */
    public static void dotLastLogin() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            Map<String, Object> params = new HashMap<>();
            params.put("last_login_time", now.getTime());
            DataAgent.reportUserSet(params);
        } catch (Exception e) {
            Logger.error("dotLastLogin error" + e.getMessage());
        }

    }

    /**
     * Expects data in the form "key#value". For example, "coins#50" reports {coins: "50"} as a
     * string, and "vip#Y" reports {vip: true}. A null argument does nothing, and an empty string
     * reports an empty map.
     */
    public static void dotUserAdd(String data) {
        if (data == null) return;
        try {
            //Y->true N->false
            Map<String, Object> params = new HashMap<>();
            if (data.length() > 0) {
                String[] arr = data.split("#");
                // split drops trailing empty parts, so "key#" gives one part and returns, as does
                // "a#b#c" with three parts. In both cases nothing is reported.
                if (arr.length != 2) return;
                if (arr[1] != null && (arr[1].equals("Y") || arr[1].equals("N"))){
                    params.put(arr[0], getBooleanValue(arr[1]));
                }else{
                    params.put(arr[0], arr[1]);
                }
            }

            System.out.println(" EasUserMng dotUserAdd param:"+data);
            DataAgent.reportUserAdd(params);

        } catch (Exception e) {
            Logger.error("dotUserAdd error" + e.getMessage());
        }
    }

    /**
     * Parses data the same way as dotUserAdd but sends it through reportUserSet.
     */
    public static void dotUserSet(String data) {
        if (data == null) return;
        try {
            //Y->true N->false
            Map<String, Object> params = new HashMap<>();
            if (data.length() > 0) {
                String[] arr = data.split("#");
                if (arr.length != 2) return;
                if (arr[1] != null && (arr[1].equals("Y") || arr[1].equals("N"))){
                    params.put(arr[0], getBooleanValue(arr[1]));
                }else{
                    params.put(arr[0], arr[1]);
                }
            }
            DataAgent.reportUserSet(params);
        } catch (Exception e) {
            Logger.error("dotUserAdd error" + e.getMessage());
        }
    }

    /**
     * Parses data the same way as dotUserAdd but sends it through reportUserSetOnce.
     */
    public static void dotUserSetOnce(String data) {
        if (data == null) return;
        try {
            //Y->true N->false
            Map<String, Object> params = new HashMap<>();
            if (data.length() > 0) {
                String[] arr = data.split("#");
                if (arr.length != 2) return;
                if (arr[1] != null && (arr[1].equals("Y") || arr[1].equals("N"))){
                    params.put(arr[0], getBooleanValue(arr[1]));
                }else{
                    params.put(arr[0], arr[1]);
                }
            }
            DataAgent.reportUserSetOnce(params);
        } catch (Exception e) {
            Logger.error("dotUserSetOnce error" + e.getMessage());
        }
    }

    /**
     * Only the exact string "Y" gives true. "N", lowercase "y" and null all give false.
     */
    static boolean getBooleanValue(String bool) {
        if(bool != null && "Y".equals(bool)) return true;
        else return false;
    }

    /**
     * Returns a human-readable size string produced by Android's Formatter for the given context.
     */
    public static String formateFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}

/*
 * Turns event payloads passed in as strings into typed attribute maps and hands each map, under an
 * event name, to DataAgent.reportEvent. Most methods parse the payload as a JSON object with Gson
 * into a HashMap. They then copy a fixed set of known keys into a fresh map, converting each value
 * to a String, a truncated int, a Double or a "Y"-flag boolean, and leave out keys that are
 * missing. dotEvent instead reads a single key-value pair from a dash-separated string. Every
 * method is static and builds its own Gson and maps, so calls share no state and need no set
 * order. Each method catches and logs any exception instead of throwing to the caller.
 */
package com.cocos.game.event;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import analytics.DataAgent;
import app.cache.Logger;

/**
 * Holds only static methods, each taking an event name and a raw payload and returning nothing, so
 * a caller gets no signal when a payload is rejected or an event is dropped.
 */
public class EasEventMng {
    /**
     * Reports an ad event: ad_type and ad_position as strings, ads_value as a Double that keeps
     * its fraction, and stage_id truncated to int, plus the two end-only fields for ad_end. A null
     * event or payload returns before anything is parsed or reported.
     */
    public static void dotAd(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        // Parsing, every conversion and the report sit in one try block, so a single bad field
        // aborts the whole event rather than just skipping that field.
        try {
            Gson gson = new Gson();
            // Gson maps JSON numbers in an untyped map to Double, so a stage_id of 12 arrives as
            // 12.0. That is why integer fields below go through new
            // Double(value.toString()).intValue() rather than a cast. If the payload is empty or
            // the JSON literal null, fromJson yields null, the first data.get throws, and the
            // catch logs it.
            Map data = gson.fromJson(etData, HashMap.class);

            // Built fresh on each call, and only keys found in the payload are added, so a missing
            // key is absent from the report rather than sent as null or zero.
            Map newMap = new HashMap();
            if (data.get("ad_type") != null) {
                newMap.put("ad_type", data.get("ad_type").toString());
            }
            if (data.get("ads_value") != null) {
                newMap.put("ads_value", new Double(data.get("ads_value").toString()));
            }
            if (data.get("ad_position") != null) {
                newMap.put("ad_position", data.get("ad_position").toString());
            }
            // duration and completion are only reported when the ad has finished
            if (event.equals("ad_end")) {
                if (data.get("ad_duration") != null) {
                    // ad_duration is truncated toward zero, so 29.7 becomes 29. A numeric string
                    // such as "30" also parses to 30, but a non-numeric string throws
                    // NumberFormatException and the whole ad_end event is dropped.
                    newMap.put("ad_duration", new Double(data.get("ad_duration").toString()).intValue());
                }
                if (data.get("view_complete") != null) {
                    // Copied exactly as Gson parsed it, without getBooleanValue, so a JSON true is
                    // sent as Boolean true and a "Y" string stays a String.
                    newMap.put("view_complete", data.get("view_complete"));
                }
            }
            if (data.get("stage_id") != null) {
                // Checked after the ad_end block, so stage_id is reported for every ad event, not
                // just ad_end.
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            // This method writes both a stack trace and a Logger line on failure.
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports an event whose payload is a plain string rather than JSON. Unlike the other methods
     * it accepts a null etData, and the event is still reported with an empty map.
     */
    public static void dotEvent(String event,String etData) {
        if(event==null){
            return;
        }
        try {
            Map<String,Object> newMap = new HashMap<>();
            // etData is a single "key-value" pair
            if (etData!=null&&etData.length()>0){
                // split drops trailing empty parts, so "level-" yields one element and adds
                // nothing, while "-5" yields an empty key with value "5". A value that itself
                // contains a dash, such as "range-1-3", splits into three parts and is skipped,
                // yet the event is still reported without it.
                String[] arr = etData.split("-");
                if (arr.length == 2){
                    // Key and value both stay strings, and no numeric conversion happens here, so
                    // "score-10" sends the String "10".
                    newMap.put(arr[0],arr[1]);
                }
            }
            // Reached for any non-null event name, with zero or one attribute in the map.
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports a resource change with stage_id and change_num as truncated ints and the name,
     * reason and type as strings.
     */
    public static void dotResourceChange(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            if (data.get("resource_name") != null) {
                newMap.put("resource_name", data.get("resource_name").toString());
            }
            if (data.get("change_num") != null) {
                // The sign survives intValue, so -3.0 becomes -3. Truncation goes toward zero, so
                // -2.5 becomes -2, not -3.
                newMap.put("change_num", new Double(data.get("change_num").toString()).intValue());
            }
            if (data.get("change_reason") != null) {
                newMap.put("change_reason", data.get("change_reason").toString());
            }
            if (data.get("change_type") != null) {
                newMap.put("change_type", data.get("change_type").toString());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports a payment step. The order source, entry point and item fields go out for every event
     * name, and only pay_result adds the order id, fail code, three "Y"-flag booleans and the
     * current_* item counts. test_type and test_id are added last for all events.
     */
    public static void dotPay(String event,String jsonStr) {
        if(event==null||jsonStr==null){
            return;
        }
        try {
            Gson gson = new Gson();
            // The payload parameter is named jsonStr here, but it is read the same way as etData
            // in the other methods.
            Map data = gson.fromJson(jsonStr, HashMap.class);

            Map newMap = new HashMap();
            if (data.get("trade_id") != null) {
                // Identifiers go through toString, so an id sent as a JSON number arrives as a
                // Double and is reported in Double form: 12345 becomes "12345.0", and 12345678
                // becomes "1.2345678E7". Callers get the plain digits only by sending ids as JSON
                // strings.
                newMap.put("trade_id", data.get("trade_id").toString());
            }
            if (data.get("order_source") != null) {
                newMap.put("order_source", data.get("order_source").toString());
            }
            if (data.get("enterway") != null) {
                newMap.put("enterway", data.get("enterway").toString());
            }
            if (data.get("item_id") != null) {
                newMap.put("item_id", data.get("item_id").toString());
            }
            if (data.get("item_name") != null) {
                newMap.put("item_name", data.get("item_name").toString());
            }
            if (data.get("item_price") != null) {
                // item_price keeps its fraction, like ads_value and cost_*: 4.99 stays 4.99.
                newMap.put("item_price", new Double(data.get("item_price").toString()));
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            // Matching uses String.equals, so it is case-sensitive and "Pay_Result" gets none of
            // the result fields.
            if (event.equals("pay_result")) {
                if (data.get("order_id") != null) {
                    newMap.put("order_id",data.get("order_id").toString());
                }
                if (data.get("fail_code") != null) {
                    newMap.put("fail_code", data.get("fail_code").toString());
                }
                if (data.get("is_success") != null) {
                    // getBooleanValue gives true only for the exact string "Y". A JSON boolean
                    // true reaches it as "true" and yields false, so the caller has to send "Y".
                    newMap.put("is_success", getBooleanValue(data.get("is_success").toString()));
                }
                if (data.get("is_first_pay_real") != null) {
                    newMap.put("is_first_pay_real",getBooleanValue(data.get("is_first_pay_real").toString()));
                }
                if (data.get("is_true_pay") != null) {
                    newMap.put("is_true_pay", getBooleanValue(data.get("is_true_pay").toString()));
                }
                if (data.get("current_hammer") != null) {
                    // Each current_* count is truncated to int, so the 3.0 Gson produces becomes
                    // 3.
                    newMap.put("current_hammer", new Double(data.get("current_hammer").toString()).intValue());
                }
                if (data.get("current_magic") != null) {
                    newMap.put("current_magic", new Double(data.get("current_magic").toString()).intValue());
                }
                if (data.get("current_ice") != null) {
                    newMap.put("current_ice", new Double(data.get("current_ice").toString()).intValue());
                }
                if (data.get("current_refresh") != null) {
                    newMap.put("current_refresh", new Double(data.get("current_refresh").toString()).intValue());
                }
                if (data.get("current_coin") != null) {
                    newMap.put("current_coin", new Double(data.get("current_coin").toString()).intValue());
                }
                if (data.get("current_remove") != null) {
                    newMap.put("current_remove", new Double(data.get("current_remove").toString()).intValue());
                }
                if (data.get("current_times") != null) {
                    newMap.put("current_times", new Double(data.get("current_times").toString()).intValue());
                }
                if (data.get("current_star2") != null) {
                    newMap.put("current_star2", new Double(data.get("current_star2").toString()).intValue());
                }
            }
            // Added after the pay_result block, so test fields go out with every payment event.
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            // The map is printed before reporting and the event name after, so the second line
            // appears only when reportEvent returns without throwing.
            System.out.println(" jsonStr dotPay newMap:" + newMap);
            DataAgent.reportEvent(event, newMap);
            System.out.println(" jsonStr dotPay end:" + event);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports a snapshot of stage_id and the current_* counts, all as truncated ints. No field
     * depends on the event name, so any name gets the same treatment. On failure only the
     * exception message is logged, with no stack trace.
     */
    public static void dotLogin(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            // current_life is read only here, and dotPay's pay_result snapshot carries the other
            // current_* counts but not this one.
            if (data.get("current_life") != null) {
                newMap.put("current_life", new Double(data.get("current_life").toString()).intValue());
            }
            if (data.get("current_hammer") != null) {
                newMap.put("current_hammer", new Double(data.get("current_hammer").toString()).intValue());
            }
            if (data.get("current_magic") != null) {
                newMap.put("current_magic", new Double(data.get("current_magic").toString()).intValue());
            }
            if (data.get("current_ice") != null) {
                newMap.put("current_ice", new Double(data.get("current_ice").toString()).intValue());
            }
            if (data.get("current_refresh") != null) {
                newMap.put("current_refresh", new Double(data.get("current_refresh").toString()).intValue());
            }
            if (data.get("current_coin") != null) {
                // A count above 2147483647 is clamped to that value by the double-to-int
                // conversion rather than wrapping to a negative number.
                newMap.put("current_coin", new Double(data.get("current_coin").toString()).intValue());
            }
            if (data.get("current_remove") != null) {
                newMap.put("current_remove", new Double(data.get("current_remove").toString()).intValue());
            }
            if (data.get("current_times") != null) {
                newMap.put("current_times", new Double(data.get("current_times").toString()).intValue());
            }
            if (data.get("current_star2") != null) {
                newMap.put("current_star2", new Double(data.get("current_star2").toString()).intValue());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports feedback content, email and test fields, all as strings. The event argument is only
     * checked for null.
     */
    public static void dotFeedback(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            // content and email are passed on as given, with no length or format check.
            if (data.get("content") != null) {
                newMap.put("content", data.get("content").toString());
            }
            if (data.get("email") != null) {
                newMap.put("email", data.get("email").toString());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            // The name is fixed, so the report always goes out as "feedback", whatever event the
            // caller passed.
            DataAgent.reportEvent("feedback", newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports a rating action, with comment_type and stage_id as truncated ints and enterway and
     * test fields as strings.
     */
    public static void dotRate(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("comment_type") != null) {
                // comment_type is truncated, so 4.0 from Gson becomes 4 and 4.6 also becomes 4.
                newMap.put("comment_type", new Double(data.get("comment_type").toString()).intValue());
            }
            // enterway is a string here and in dotPay, but dotLucky and dotCartShooping convert it
            // to an int, so the same value can succeed here and fail there.
            if (data.get("enterway") != null) {
                newMap.put("enterway", data.get("enterway").toString());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports an error with only stage_id and bug_content, and any other key in the payload is
     * ignored.
     */
    public static void dotError(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            if (data.get("bug_content") != null) {
                // If the payload nests an object under bug_content, toString gives the parsed
                // map's text form, such as {a=1.0}, rather than the original JSON.
                newMap.put("bug_content", data.get("bug_content").toString());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackError error" + e.getMessage());
        }
    }

    /**
     * Reports a skin gain, with skin_id and stage_id as ints and obtain_method and test fields as
     * strings.
     */
    public static void dotSkin(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("skin_id") != null) {
                // A skin_id sent as a non-numeric string such as "red" throws in new Double, and
                // the event is not reported.
                newMap.put("skin_id", new Double(data.get("skin_id").toString()).intValue());
            }
            if (data.get("obtain_method") != null) {
                newMap.put("obtain_method", data.get("obtain_method").toString());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports an event with enterway, pay_type and play_count as ints, is_pay_user as a "Y" flag,
     * and the three cost_* amounts as Doubles that keep their fraction.
     */
    public static void dotLucky(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            if (data.get("enterway") != null) {
                // enterway must be numeric here. A string like "shop" makes new Double throw and
                // drops the whole event.
                newMap.put("enterway", new Double(data.get("enterway").toString()).intValue());
            }
            if (data.get("pay_type") != null) {
                newMap.put("pay_type", new Double(data.get("pay_type").toString()).intValue());
            }
            if (data.get("is_pay_user") != null) {
                newMap.put("is_pay_user", getBooleanValue(data.get("is_pay_user").toString()));
            }
            if (data.get("cost_total") != null) {
                // cost_total, cost_free and cost_pay are each read on their own, and nothing
                // checks that free plus pay equals total.
                newMap.put("cost_total", new Double(data.get("cost_total").toString()));
            }
            if (data.get("cost_free") != null) {
                newMap.put("cost_free", new Double(data.get("cost_free").toString()));
            }
            if (data.get("cost_pay") != null) {
                newMap.put("cost_pay", new Double(data.get("cost_pay").toString()));
            }
            if (data.get("play_count") != null) {
                // play_count is truncated, so a count sent as 7.0 goes out as 7.
                newMap.put("play_count", new Double(data.get("play_count").toString()).intValue());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            // Prints the built map, not the event name, despite the label text.
            System.out.println(" jsonStr dotLucky end eventId:" + newMap);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports a profile edit, with photo_id and the two edit counts as ints and obtain_method and
     * test fields as strings.
     */
    public static void dotEditInfo(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("photo_id") != null) {
                newMap.put("photo_id", new Double(data.get("photo_id").toString()).intValue());
            }
            if (data.get("obtain_method") != null) {
                newMap.put("obtain_method", data.get("obtain_method").toString());
            }
            if (data.get("edit_photo_count") != null) {
                // edit_photo_count and edit_name_count are copied independently, and either may be
                // absent.
                newMap.put("edit_photo_count", new Double(data.get("edit_photo_count").toString()).intValue());
            }
            if (data.get("edit_name_count") != null) {
                newMap.put("edit_name_count", new Double(data.get("edit_name_count").toString()).intValue());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            // The label is fixed text, and what follows it is the event name passed in.
            System.out.println(" jsonStr trackProfile end eventId:" + event);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports an event with enterway and total_car as ints and guide_id as a string, the same type
     * dotLevel gives guide_id.
     */
    public static void dotCartShooping(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            if (data.get("enterway") != null) {
                newMap.put("enterway", new Double(data.get("enterway").toString()).intValue());
            }
            if (data.get("guide_id") != null) {
                newMap.put("guide_id", data.get("guide_id").toString());
            }
            if (data.get("total_car") != null) {
                // total_car is truncated, so 2.0 becomes 2.
                newMap.put("total_car", new Double(data.get("total_car").toString()).intValue());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            // Printed before reporting, so this line appears even if reportEvent then throws.
            System.out.println(" jsonStr dotCartShooping end eventId:" + event);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports rounds and collect_id as ints, is_popup as a "Y" flag, and obtain_method and test
     * fields as strings.
     */
    public static void dotEndlessTreasure(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            // rounds is converted the same way as in dotStarRush, so both methods send it as an
            // int.
            if (data.get("rounds") != null) {
                newMap.put("rounds", new Double(data.get("rounds").toString()).intValue());
            }
            if (data.get("collect_id") != null) {
                newMap.put("collect_id", new Double(data.get("collect_id").toString()).intValue());
            }
            if (data.get("is_popup") != null) {
                // is_popup is true only when the payload sends "Y". A JSON true is sent as false.
                newMap.put("is_popup", getBooleanValue(data.get("is_popup").toString()));
            }
            if (data.get("obtain_method") != null) {
                newMap.put("obtain_method", data.get("obtain_method").toString());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            System.out.println(" jsonStr dotEndlessTreasure end eventId:" + newMap);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports state at app exit. Points are treated in two ways: app_end_highest_points is
     * truncated to int, while current_points and highest_points stay Doubles. A value of 1520.5
     * therefore goes out as 1520 in the first and 1520.5 in the others.
     */
    public static void dotAppEnd(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            if (data.get("user_test_type") != null) {
                // user_test_type is kept as a string, unlike stage_type and page_type below, which
                // must be numeric.
                newMap.put("user_test_type", data.get("user_test_type").toString());
            }
            if (data.get("level_ctrl_eas_app_endid") != null) {
                newMap.put("level_ctrl_eas_app_endid", new Double(data.get("level_ctrl_eas_app_endid").toString()).intValue());
            }
            if (data.get("app_end_luckywheel") != null) {
                newMap.put("app_end_luckywheel", new Double(data.get("app_end_luckywheel").toString()).intValue());
            }
            if (data.get("stage_type") != null) {
                newMap.put("stage_type", new Double(data.get("stage_type").toString()).intValue());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            if (data.get("page_type") != null) {
                newMap.put("page_type", new Double(data.get("page_type").toString()).intValue());
            }
            if (data.get("final_mode") != null) {
                newMap.put("final_mode", new Double(data.get("final_mode").toString()).intValue());
            }
            if (data.get("app_end_highest_points") != null) {
                // Truncated to int, unlike highest_points further down.
                newMap.put("app_end_highest_points", new Double(data.get("app_end_highest_points").toString()).intValue());
            }
            if (data.get("in_game") != null) {
                // in_game is true only for the exact string "Y".
                newMap.put("in_game", getBooleanValue(data.get("in_game").toString()));
            }
            if (data.get("current_points") != null) {
                // Sent as a Double with its fraction, with no intValue.
                newMap.put("current_points", new Double(data.get("current_points").toString()));
            }
            if (data.get("highest_points") != null) {
                newMap.put("highest_points", new Double(data.get("highest_points").toString()));
            }
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports chest_type as a string, stage_id, star_user_image and total_get_number as ints, and
     * the two double_* flags as "Y"-flag booleans.
     */
    public static void dotChest(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            if (data.get("chest_type") != null) {
                newMap.put("chest_type", data.get("chest_type").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            if (data.get("star_user_image") != null) {
                // star_user_image must be numeric, and a non-numeric string drops the whole event.
                newMap.put("star_user_image", new Double(data.get("star_user_image").toString()).intValue());
            }
            if (data.get("total_get_number") != null) {
                newMap.put("total_get_number", new Double(data.get("total_get_number").toString()).intValue());
            }
            if (data.get("double_ads") != null) {
                // double_ads and double_gold are each read separately, and both may be true at
                // once.
                newMap.put("double_ads", getBooleanValue(data.get("double_ads").toString()));
            }
            if (data.get("double_gold") != null) {
                newMap.put("double_gold", getBooleanValue(data.get("double_gold").toString()));
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            System.out.println(" jsonStr dotChest end eventId:" + newMap);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackEvent2 error" + e.getMessage());
        }
    }

    /**
     * Reports daily_task_id as an int, is_all_finish as a "Y" flag, and reward_type and test
     * fields as strings.
     */
    public static void dotDaily(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            // daily_task_id is truncated, so 3.0 becomes 3.
            if (data.get("daily_task_id") != null) {
                newMap.put("daily_task_id", new Double(data.get("daily_task_id").toString()).intValue());
            }
            if (data.get("is_all_finish") != null) {
                // is_all_finish is false unless the payload sends exactly "Y".
                newMap.put("is_all_finish", getBooleanValue(data.get("is_all_finish").toString()));
            }
            if (data.get("reward_type") != null) {
                newMap.put("reward_type", data.get("reward_type").toString());
            }
            if (data.get("test_type") != null) {
                newMap.put("test_type", data.get("test_type").toString());
            }
            if (data.get("test_id") != null) {
                newMap.put("test_id", data.get("test_id").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            System.out.println(" jsonStr dotDaily end eventId:" + newMap);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            Logger.error("trackDaily error" + e.getMessage());
        }
    }

    /**
     * Reports level and guide progress, and the event name selects the field set. guide_finish
     * sends only guide_id and guide_name as strings. Every other name takes the level branch,
     * which sends stage_id and play stats as truncated ints, end_type and fail_reason as strings,
     * and the is_use_*, revive_ads and revive_gold flags as "Y"-flag booleans.
     */
    public static void dotLevel(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map<String, Object> newMap = new HashMap<String, Object>();
            // For guide_finish, stage_id and every level stat in the payload are ignored even when
            // present.
            if (event.equals("guide_finish")) {
                if (data.get("guide_id") != null) {
                    newMap.put("guide_id", data.get("guide_id").toString());
                }
                if (data.get("guide_name") != null) {
                    newMap.put("guide_name", data.get("guide_name").toString());
                }
            } else {
                // Any event name other than guide_finish lands here, so a new guide event name
                // would be reported with level fields only.
                if (data.get("stage_id") != null) {
                    newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
                }
                if (data.get("end_type") != null) {
                    newMap.put("end_type", data.get("end_type").toString());
                }
                if (data.get("continue_success") != null) {
                    newMap.put("continue_success", new Double(data.get("continue_success").toString()).intValue());
                }
                if (data.get("revive_times") != null) {
                    newMap.put("revive_times", new Double(data.get("revive_times").toString()).intValue());
                }
                if (data.get("revive_addtime") != null) {
                    newMap.put("revive_addtime", new Double(data.get("revive_addtime").toString()).intValue());
                }
                if (data.get("revive_refresh") != null) {
                    newMap.put("revive_refresh", new Double(data.get("revive_refresh").toString()).intValue());
                }
                if (data.get("total_revive_times") != null) {
                    newMap.put("total_revive_times", new Double(data.get("total_revive_times").toString()).intValue());
                }
                if (data.get("total_revive_addtime") != null) {
                    newMap.put("total_revive_addtime", new Double(data.get("total_revive_addtime").toString()).intValue());
                }
                if (data.get("total_revive_refresh") != null) {
                    newMap.put("total_revive_refresh", new Double(data.get("total_revive_refresh").toString()).intValue());
                }
                if (data.get("use_tools") != null) {
                    newMap.put("use_tools", new Double(data.get("use_tools").toString()).intValue());
                }
                if (data.get("total_use_tools") != null) {
                    newMap.put("total_use_tools", new Double(data.get("total_use_tools").toString()).intValue());
                }
                if (data.get("use_time") != null) {
                    // Times are truncated, so a use_time of 45.8 is sent as 45.
                    newMap.put("use_time", new Double(data.get("use_time").toString()).intValue());
                }
                if (data.get("left_time") != null) {
                    newMap.put("left_time", new Double(data.get("left_time").toString()).intValue());
                }
                if (data.get("remove_items") != null) {
                    newMap.put("remove_items", new Double(data.get("remove_items").toString()).intValue());
                }
                if (data.get("add_items") != null) {
                    newMap.put("add_items", new Double(data.get("add_items").toString()).intValue());
                }
                if (data.get("add_items_time") != null) {
                    newMap.put("add_items_time", new Double(data.get("add_items_time").toString()).intValue());
                }
                if (data.get("left_items") != null) {
                    newMap.put("left_items", new Double(data.get("left_items").toString()).intValue());
                }
                if (data.get("fail_reason") != null) {
                    newMap.put("fail_reason", data.get("fail_reason").toString());
                }
                if (data.get("is_use_remove") != null) {
                    // Each is_use_* flag is read on its own. Leaving one out omits it, while
                    // sending anything but "Y" reports false.
                    newMap.put("is_use_remove", getBooleanValue(data.get("is_use_remove").toString()));
                }
                if (data.get("is_use_time") != null) {
                    newMap.put("is_use_time", getBooleanValue(data.get("is_use_time").toString()));
                }
                if (data.get("is_use_star2") != null) {
                    newMap.put("is_use_star2", getBooleanValue(data.get("is_use_star2").toString()));
                }
                if (data.get("fail_times") != null) {
                    newMap.put("fail_times", new Double(data.get("fail_times").toString()).intValue());
                }
                if (data.get("revive_type") != null) {
                    newMap.put("revive_type", new Double(data.get("revive_type").toString()).intValue());
                }
                if (data.get("revive_ads") != null) {
                    // revive_ads and revive_gold are separate flags, and nothing requires exactly
                    // one of them to be true.
                    newMap.put("revive_ads", getBooleanValue(data.get("revive_ads").toString()));
                }
                if (data.get("revive_gold") != null) {
                    newMap.put("revive_gold", getBooleanValue(data.get("revive_gold").toString()));
                }
                if (data.get("gold_cost") != null) {
                    newMap.put("gold_cost", new Double(data.get("gold_cost").toString()).intValue());
                }
                if (data.get("ad_cost") != null) {
                    newMap.put("ad_cost", new Double(data.get("ad_cost").toString()).intValue());
                }
                if (data.get("revive_pop") != null) {
                    newMap.put("revive_pop", new Double(data.get("revive_pop").toString()).intValue());
                }
                if (data.get("combo_numbers") != null) {
                    newMap.put("combo_numbers", new Double(data.get("combo_numbers").toString()).intValue());
                }
                if (data.get("move_numbers") != null) {
                    newMap.put("move_numbers", new Double(data.get("move_numbers").toString()).intValue());
                }
                // min1 to min5 combo counts are five separate keys, each copied only if present,
                // so a payload with only min1 and min3 sends just those two.
                if (data.get("min1_combo_numbers") != null) {
                    newMap.put("min1_combo_numbers", new Double(data.get("min1_combo_numbers").toString()).intValue());
                }
                if (data.get("min2_combo_numbers") != null) {
                    newMap.put("min2_combo_numbers", new Double(data.get("min2_combo_numbers").toString()).intValue());
                }
                if (data.get("min3_combo_numbers") != null) {
                    newMap.put("min3_combo_numbers", new Double(data.get("min3_combo_numbers").toString()).intValue());
                }
                if (data.get("min4_combo_numbers") != null) {
                    newMap.put("min4_combo_numbers", new Double(data.get("min4_combo_numbers").toString()).intValue());
                }
                if (data.get("min5_combo_numbers") != null) {
                    newMap.put("min5_combo_numbers", new Double(data.get("min5_combo_numbers").toString()).intValue());
                }
            }
            // Printed for both branches before reporting.
            System.out.println("EasEventMng dotLevel event eventId:" + event);
            DataAgent.reportEvent(event, newMap);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports rounds and stage_id as ints and is_first_rank as a "Y" flag, printing the map before
     * reporting and the event name after, as dotPay does.
     */
    public static void dotStarRush(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);

            Map newMap = new HashMap();
            if (data.get("rounds") != null) {
                newMap.put("rounds", new Double(data.get("rounds").toString()).intValue());
            }
            // is_first_rank is true only for the exact string "Y".
            if (data.get("is_first_rank") != null) {
                newMap.put("is_first_rank", getBooleanValue(data.get("is_first_rank").toString()));
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            // The second print, after reportEvent, appears only if the report did not throw.
            System.out.println(" jsonStr dotStarRush newMap:" + newMap);
            DataAgent.reportEvent(event, newMap);
            System.out.println(" jsonStr dotStarRush end:" + event);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Reports the end and revive fields that dotLevel's level branch also handles, converted the
     * same way, plus pop_pack_id as an int.
     */
    public static void dotSoda(String event,String etData) {
        if(event==null||etData==null){
            return;
        }
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(etData, HashMap.class);
            Map newMap = new HashMap();
            // pop_pack_id is truncated, so 12.0 becomes 12, and a non-numeric string drops the
            // event.
            if (data.get("pop_pack_id") != null) {
                newMap.put("pop_pack_id", new Double(data.get("pop_pack_id").toString()).intValue());
            }
            if (data.get("end_type") != null) {
                newMap.put("end_type", data.get("end_type").toString());
            }
            if (data.get("revive_times") != null) {
                newMap.put("revive_times", new Double(data.get("revive_times").toString()).intValue());
            }
            if (data.get("revive_ads") != null) {
                newMap.put("revive_ads", getBooleanValue(data.get("revive_ads").toString()));
            }
            if (data.get("revive_gold") != null) {
                newMap.put("revive_gold", getBooleanValue(data.get("revive_gold").toString()));
            }
            if (data.get("revive_addtime") != null) {
                newMap.put("revive_addtime", new Double(data.get("revive_addtime").toString()).intValue());
            }
            // fail_reason is sent as a string even when the payload gives a number, so 2 arrives
            // as "2.0".
            if (data.get("fail_reason") != null) {
                newMap.put("fail_reason", data.get("fail_reason").toString());
            }
            if (data.get("stage_id") != null) {
                newMap.put("stage_id", new Double(data.get("stage_id").toString()).intValue());
            }
            System.out.println(" jsonStr dotSoda newMap:" + newMap);
            DataAgent.reportEvent(event, newMap);
            System.out.println(" jsonStr dotSoda end:" + event);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("jsonStr error" + e.getMessage());
        }
    }

    /**
     * Turns a payload flag into a boolean that is true only for the exact, case-sensitive string
     * "Y". "y", "N", "true", "1" and null all give false. Callers pass toString of a Gson value,
     * so a JSON true arrives as "true" and a numeric 1 as "1.0", and both read as false.
     */
    static boolean getBooleanValue(String value) {
        if (value != null && "Y".equals(value)) {
            return true;
        }
        return false;
    }
}

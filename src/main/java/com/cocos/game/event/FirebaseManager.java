/*
 * Turns each ad impression's revenue into a rounded eCPM bucket and emits Firebase revenue events
 * for tiers from 0.01 to 1.00. Sub-threshold amounts for each tier are kept in DataMng between
 * calls. MaxRewardedAdManager.onAdDisplayed calls caculateADecpm with the impression revenue. Each
 * tier then either fires directly from the bucket or adds the bucket to its stored counter and
 * fires once that counter reaches the tier.
 */
package com.cocos.game.event;

import android.os.Bundle;

import com.cocos.game.ad.ADManager;
import com.cocos.game.util.DataMng;

public class FirebaseManager
{
    /**
     * Created by getInstance. The static methods below do not use it.
     */
    private static FirebaseManager instance = null;

    /**
     * Scales the per-impression revenue by 1000 to get an eCPM, snaps it to a bucket, and divides
     * by 1000 to return to per-impression units. For example, 0.0034 becomes 3.4, then 3.5, then
     * 0.0035.
     */
    public static void caculateADecpm(double adRevenue,String adType) {

        try {
            double ecpm = adRevenue * 1000;
            double ecpmBucket = 0;
            // The cap keeps the final bucket at or below 0.1005: an eCPM above 100 becomes 100,
            // and exactly 100 becomes 100.5. As a result, the 0.5 and 1.00 tiers only ever take
            // their accumulating branch.
            if (ecpm > 100) {
                ecpmBucket = 100;
            } else {
                if (ecpm > 1) {
                    // Each range snaps to the middle of its step. An eCPM of 4.5 becomes 4.5, 0.45
                    // becomes 0.4 + 0.05 = 0.45, and 0.034 becomes 0.035. Anything up to 0.01,
                    // including zero or negative revenue, becomes 0.005.
                    ecpmBucket = Math.floor(ecpm) + 0.5;
                } else {
                    if (ecpm > 0.1) {
                        ecpmBucket = (Math.floor(ecpm * 10) / 10) + 0.05;
                    } else {
                        if(ecpm > 0.01){
                            ecpmBucket = (Math.floor(ecpm * 100) / 100) + 0.005;
                        }else{
                            ecpmBucket = 0 + 0.005;
                        }
                    }
                }
            }

            ecpmBucket = ecpmBucket/1000;

            //计算当前事件的触发数量
            double eachEventTrigNum = 0;
            double adRemain = 0;
            double  adEventValue = 0;

            //第一档
            String total_Ads_Revenue_001 = DataMng.getInstance().getData("Total_Ads_Revenue_001","0");
            // The counter is stored as a string with a default of "0". A non-numeric stored value
            // throws NumberFormatException, which jumps to the catch block and skips every
            // remaining tier for this call.
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_001);
            adRemain = ecpmBucket;
            adEventValue = 0.01;
            // If one bucket reaches the tier, the loop sends one event per whole tier value it
            // contains, drops any leftover and resets the counter. Otherwise the bucket is added
            // to the counter. For example, a stored 0.007 plus 0.0035 gives 0.0105, which sends
            // 0.01 and saves 0, so the 0.0005 excess is not kept.
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_001",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_001",adEventValue);
                    eachEventTrigNum = 0;
                }
            }

            // Saving after every call lets small impressions add up across calls until the tier is
            // crossed.
            DataMng.getInstance().setData("Total_Ads_Revenue_001", ""+eachEventTrigNum);


            //第2档
            String total_Ads_Revenue_002 = DataMng.getInstance().getData("Total_Ads_Revenue_002","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_002);
            adRemain = ecpmBucket;
            adEventValue = 0.02;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_002",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_002",adEventValue);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_002", ""+eachEventTrigNum);

            //第3档
            String total_Ads_Revenue_003 = DataMng.getInstance().getData("Total_Ads_Revenue_003","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_003);
            adRemain = ecpmBucket;
            adEventValue = 0.03;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_003",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_003",adEventValue);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_003", ""+eachEventTrigNum);

            //第4档
            String total_Ads_Revenue_004 = DataMng.getInstance().getData("Total_Ads_Revenue_004","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_004);
            adRemain = ecpmBucket;
            adEventValue = 0.04;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_004",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_004",adEventValue);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_004", ""+eachEventTrigNum);


            //第5档
            String total_Ads_Revenue_005 = DataMng.getInstance().getData("Total_Ads_Revenue_005","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_005);
            adRemain = ecpmBucket;
            adEventValue = 0.05;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_005",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_005",eachEventTrigNum);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_005", ""+eachEventTrigNum);

            //第010档
            String total_Ads_Revenue_010 = DataMng.getInstance().getData("Total_Ads_Revenue_010","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_010);
            adRemain = ecpmBucket;
            // The bucket reaches 0.1 only when the eCPM is at least 100, since 100 / 1000 equals
            // the literal 0.1 in double arithmetic. Smaller impressions accumulate.
            adEventValue = 0.1;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_010",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_010",eachEventTrigNum);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_010", ""+eachEventTrigNum);


            //第050档
            String total_Ads_Revenue_050 = DataMng.getInstance().getData("Total_Ads_Revenue_050","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_050);
            adRemain = ecpmBucket;
            // The bucket never exceeds 0.1005, so this tier and the 1.00 tier below are crossed
            // only through the stored counter.
            adEventValue = 0.5;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_050",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_050",eachEventTrigNum);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_050", ""+eachEventTrigNum);


            //第100档
            String total_Ads_Revenue_100 = DataMng.getInstance().getData("Total_Ads_Revenue_100","0");
            eachEventTrigNum = Double.valueOf(total_Ads_Revenue_100);
            adRemain = ecpmBucket;
            adEventValue = 1.00;
            if(ecpmBucket >= adEventValue){
                while(adRemain >= adEventValue){
                    putEvent("Total_Ads_Revenue_100",adEventValue);
                    adRemain = adRemain - adEventValue;
                }
                eachEventTrigNum = 0;
            }else{
                eachEventTrigNum = eachEventTrigNum + ecpmBucket;
                if(eachEventTrigNum >= adEventValue){
                    putEvent("Total_Ads_Revenue_100",eachEventTrigNum);
                    eachEventTrigNum = 0;
                }
            }
            DataMng.getInstance().setData("Total_Ads_Revenue_100", ""+eachEventTrigNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the instance on its first call and returns the same one afterwards.
     */
    public static FirebaseManager getInstance()
    {
        if(instance == null)
        {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * Logs eventName with a value and a USD currency through the Firebase instance held by
     * ADManager. A failure is printed and swallowed, so one failed event does not stop the
     * remaining tiers in caculateADecpm.
     */
    public static void putEvent(String eventName,double adValue){
        try{
            Bundle adEvent = new Bundle();
            adEvent.putDouble("value",adValue);
            adEvent.putString("currency","USD");
            ADManager.getFireInstance().logEvent(eventName,adEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

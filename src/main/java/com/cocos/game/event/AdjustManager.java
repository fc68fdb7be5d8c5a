/*
 * Sends named events to Adjust, printing the name and the argument first when UtilManager.isDebug
 * is set. putEvent tracks only the event name, while putLevelEvent also attaches the level string
 * as a level_complete partner parameter.
 */
package com.cocos.game.event;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.util.UtilManager;

public class AdjustManager {
    public static void putEvent(String eventName,String param){
        if(UtilManager.isDebug){
            System.out.println("adjust putEvent: "+eventName);
            System.out.println("adjust putEvent param："+param);
        }
        AdjustEvent adjustEvent =  new AdjustEvent(eventName);
        Adjust.trackEvent(adjustEvent);
    }
    public static void putLevelEvent(String eventName,String levelNumStr){
        if(UtilManager.isDebug){
            System.out.println("adjust putLevelEvent: "+eventName);
            System.out.println("adjust putLevelEvent level："+levelNumStr);
        }
        AdjustEvent adjustEvent =  new AdjustEvent(eventName);
        adjustEvent.addPartnerParameter("level_complete", levelNumStr);
        Adjust.trackEvent(adjustEvent);
    }
}

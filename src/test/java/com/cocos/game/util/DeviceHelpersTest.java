/*
 * Checks that UtilManager's device helpers read from the running device: vibration, country,
 * language, version name, consent and screen ratio.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cocos.game.AppActivity;
import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    @Test
    public void deviceHelpersAnswerFromTheDevice() throws Exception {
        AppActivity activity = AppHost.start().get();

        // The vibrator service must be running, for exactly the 200 ms asked.
        UtilManager.playVibrate(200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        assertEquals("US", UtilManager.getCountryCode());
        // The country code is handed back to the game as a setCountryCode script.
        UtilManager.callbackCountryCode(UtilManager.getCountryCode());
        AppHost.awaitLog("CocosJS", "window.NativeUtils.setCountryCode(\"US\");");
        assertEquals("en", UtilManager.getCurrentLanguage());
        assertEquals("1.0.0", UtilManager.getVersionName());
        // After this call, AppLovin must report that the user has consented.
        UtilManager.setHasUserConsent();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        // Expects the ratio 470 / 320, about 1.469, within 0.001.
        assertEquals(470 / 320.0, UtilManager.getScreenResolution(activity), 0.001);
    }
}

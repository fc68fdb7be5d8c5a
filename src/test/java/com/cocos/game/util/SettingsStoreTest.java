/*
 * Checks that DataMng returns the given default for unset keys, and that what it stores is read
 * back and kept in the setting preferences file.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cocos.game.AppActivity;
import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    @Test
    public void settingsAreKeptInTheSettingFile() throws Exception {
        AppActivity activity = AppHost.start().get();
        assertEquals("none", DataMng.getInstance().getData("music", "none"));
        assertEquals(-1, DataMng.getInstance().getIntData("level", -1));

        DataMng.getInstance().setData("music", "off");
        DataMng.getInstance().setIntData("level", 42);
        assertEquals("off", DataMng.getInstance().getData("music", "none"));
        assertEquals(42, DataMng.getInstance().getIntData("level", -1));
        // Reading the file directly shows the int was written there, not only held in memory.
        assertEquals(42, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("level", 0));
    }
}

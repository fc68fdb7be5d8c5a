package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos script bridge: there is no script engine here, so each script the game
 * would evaluate is written to the log under the tag "CocosJS".
 */
public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJS", script);
    }
}

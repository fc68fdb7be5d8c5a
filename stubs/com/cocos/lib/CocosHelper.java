package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos engine helper: one thread plays the engine's game thread.
 */
public class CocosHelper {
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor();

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }
}

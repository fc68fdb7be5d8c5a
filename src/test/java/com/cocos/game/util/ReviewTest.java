package com.cocos.game.util;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Test
    public void reviewFlowRunsThenTheGameIsTold() throws Exception {
        AppHost.start();
        ReviewManager.showReview();
        assertEquals("review flow shown over AppActivity", AppHost.logs("Review").get(0));
        assertEquals("window.NativeUtils.callbackRateApi();", AppHost.awaitLog("CocosJS", "callbackRateApi"));
    }
}

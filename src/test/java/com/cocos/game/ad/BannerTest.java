/*
 * Starts the app, finds the banner attached as the last child of the content view, and checks that
 * it starts hidden and 90 high. Showing it makes it visible and reports an ad_ecpm record with
 * ad_type "3"; hiding it makes it gone again.
 */
package com.cocos.game.ad;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.AppActivity;
import com.cocos.game.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerShowsAtTheBottomAndHides() throws Exception {
        AppActivity activity = AppHost.start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        MaxAdView banner = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(90, banner.getLayoutParams().height);

        ADManager.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The record is awaited from the server, so it may arrive after showBanner returns.
        assertEquals("3", AppHost.awaitRecord("ad_ecpm").getJSONObject("props").getString("ad_type"));

        ADManager.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }
}

/*
 * Drives UnityScarAdapter through its methods c, e and f, each given a context, an AdSlot, and a
 * callback that adds the slot name to loaded. After idling the main looper, each test checks which
 * callbacks ran, what getLoadedAd holds for each slot, and what reached the failure list. A slot
 * with a unit id is expected to load; one with an empty or null unit id is expected to fail.
 */
package app.ads.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.m_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adload.AdSlot;
import adloader.InterstitialAdLoader;
import adloader.RewardedAdLoader;

@RunWith(RobolectricTestRunner.class)
public class UnityScarAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The adapter reports failures through failures::add, so every reported m_2, with its key and
     * code, ends up here.
     */
    private final List<m_2> failures = new ArrayList<>();
    private final List<String> loaded = new ArrayList<>();
    /**
     * Every test in this class shares the same failure list and group-level unit id.
     */
    private final UnityScarAdapter adapter = new UnityScarAdapter(failures::add, "ca-app-pub-1/group");

    @Test
    public void interstitialIsKeptUnderItsSlotOnceLoadedAndAFailureIsReported() {
        adapter.c(context, new AdSlot("level_1", "ca-app-pub-1/111"), () -> loaded.add("level_1"));
        // An empty unit id is expected to give failure code 1 keyed by the slot name, and no
        // loaded callback.
        adapter.c(context, new AdSlot("level_2", ""), () -> loaded.add("level_2"));
        // Load results are posted to the main looper, so it is drained before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("level_1"), loaded);
        assertTrue(adapter.getLoadedAd("level_1") instanceof InterstitialAdLoader);
        assertNull(adapter.getLoadedAd("level_2"));
        assertEquals("level_2", failures.get(0).key);
        assertEquals(1, failures.get(0).code);
    }

    @Test
    public void rewardedIsKeptUnderItsSlotOnceLoadedAndAFailureIsReported() {
        adapter.e(context, new AdSlot("reward_1", "ca-app-pub-1/222"), () -> loaded.add("reward_1"));
        // A null unit id is expected to fail the same way as an empty one.
        adapter.e(context, new AdSlot("reward_2", null), () -> loaded.add("reward_2"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("reward_1"), loaded);
        assertTrue(adapter.getLoadedAd("reward_1") instanceof RewardedAdLoader);
        assertNull(adapter.getLoadedAd("reward_2"));
        assertEquals("reward_2", failures.get(0).key);
    }

    @Test
    public void bannerOfTheGivenSizeIsPlacedInTheLayoutAndLoaded() {
        RelativeLayout layout = new RelativeLayout(context);
        // The 320 by 50 size must come through unchanged on the AdView placed in the layout.
        adapter.f(context, layout, new AdSlot("banner_1", "ca-app-pub-1/333"), 320, 50, () -> loaded.add("banner_1"));
        shadowOf(Looper.getMainLooper()).idle();

        AdView banner = (AdView) layout.getChildAt(0);
        assertEquals(320, banner.getAdSize().getWidth());
        assertEquals(50, banner.getAdSize().getHeight());
        assertEquals(List.of("banner_1"), loaded);
        // The banner sits in the layout, and getLoadedAd still returns null for its slot.
        assertNull(adapter.getLoadedAd("banner_1"));
        assertTrue(failures.isEmpty());
    }
}

/*
 * Checks ad placement across one run, with quest 3 opened and an empty stored ad type. At start
 * the game loads the full-screen ad, uses the default ids and types, and hides the banner in the
 * main menu. Playing quest 3 shows the banner only while the quest runs, and hides it again on the
 * end form. Replaying the quest and then leaving it by the back dialog each raise the closed
 * full-screen ad count by one.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads through the stand-in on a screen 800 dp wide; the settings fetch fails at the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void theBannerShowsInQuestsOnlyAndTheFullScreenAdOnReplayAndWhenAQuestIsLeft() {
        GameHost.openQuests(3);
        // Written before GameHost is built, so the game reads this value while it starts.
        GameHost.settings().edit().putString("bomda2", "").commit();
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.untilMainMenu(10000);
        host.run(500);
        assertTrue("loaded at the start", Bomda.isFullScreenLoaded());
        assertEquals("the defaults", Bomda.defaultAdIds[0], Bomda.adIds[0]);
        assertEquals("an empty stored type too", Bomda.defaultAdTypes[0], Bomda.adTypes[0]);
        assertNull("the failed fetch saves nothing", GameHost.settings().getString("bomda0", null));
        assertEquals(View.GONE, Bomda.adView.getVisibility());
        // The listener is replaced only after the start-up load, so the counter sees just the ads
        // closed from here on. ads[0] is a live count and is read again later.
        int[] ads = GameHost.countFullScreenAds();

        host.startQuest(3);
        host.run(300);
        assertEquals(View.VISIBLE, Bomda.adView.getVisibility());
        // Taps places 2, 1 and then 0 through Quest3Test's helper, which takes the quest to its
        // end form.
        for (int p : new int[] {2, 1, 0}) Quest3Test.tapPlace(host, p);
        host.untilEndForm();
        host.run(300);
        assertEquals(View.GONE, Bomda.adView.getVisibility());

        // Button 1 of the end form replays the quest.
        host.tapButton(1);
        host.until(() -> Game.GameAPI.wait_user, 20000);
        assertEquals("shown on replay", 1, ads[0]);
        assertEquals(View.VISIBLE, Bomda.adView.getVisibility());

        host.back();
        host.run(300);
        // Answers yes to the exit dialog that the back key opened.
        assertTrue(host.answer(true));
        host.untilMainMenu(20000);
        host.run(300);
        assertEquals("shown when the quest is left", 2, ads[0]);
        assertEquals(View.GONE, Bomda.adView.getVisibility());
        host.stop();
    }
}

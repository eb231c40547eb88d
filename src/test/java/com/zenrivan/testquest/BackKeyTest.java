package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks the back key inside quest 1. Answering no keeps the quest running, so the goat can still
 * be tapped and carried. Answering yes returns to the main menu and clears both the quest's people
 * array and the player's picman.
 */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    @Test
    public void inAQuestBackAsksNoPlaysOnAndYesLeavesForTheMainMenuFreeingTheQuest() {
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(1);
        // The quest's private array, read by reflection. Holding the array itself lets the test
        // see slot 0 cleared after the quest is left.
        Game.GamePerson[] people = GameHost.slot("tmp_gp");
        Game.GamePerson player = people[0];
        host.until(() -> Game.GameAPI.wait_user, 60000);

        host.back();
        host.run(300);
        assertTrue("the exit dialog", host.answer(false));
        host.userTap(Quest1Test.GOAT[0], Quest1Test.GOAT[1]);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertEquals(ScriptManager.SCM_QUEST_0, ScriptManager.script_mode);
        assertEquals("the goat is carried", null, people[2].scene);

        host.back();
        host.run(300);
        assertTrue(host.answer(true));
        host.untilMainMenu(20000);
        assertNull(people[0]);
        assertNull("the player is freed", player.picman);
        host.stop();
    }
}

/*
 * Plays quest 3 twice. Moving the frogs at places 2, 1 and 0 locks the board and shows the failure
 * form. Button 1 replays from the starting board, and a fifteen-tap sequence solves it, keeps the
 * next quest open in settings and enables button 2, which then starts the next quest.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quest 3, frogs: the seven places are 800 / 7 px wide, the frogs sit at y 306 on a 450 px screen. */
@RunWith(RobolectricTestRunner.class)
public class Quest3Test {
    static void tapPlace(GameHost host, int place) {
        // 800 / 7 is the integer 114 and 57 is half of that, so place 3 taps x 399, the middle of
        // its place.
        host.userTap(place * (800 / 7) + 57, 300);
    }

    @Test
    public void threeGreensPushedTogetherBlockEveryFrogThenAReplayIsSolved() {
        GameHost.openQuests(3);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(3);
        int[] board = GameHost.slot("tmp_int");
        for (int p : new int[] {2, 1, 0}) tapPlace(host, p);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.q2_str1), host.title());
        assertFalse(UI.btns[2].enabled);

        host.tapButton(1);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        // Frogs 0 to 5 fill the seven places, and -1 marks the empty middle place.
        assertArrayEquals(new int[] {0, 1, 2, -1, 3, 4, 5}, java.util.Arrays.copyOf(board, 7));
        for (int p : new int[] {2, 4, 5, 3, 1, 0, 2, 4, 6, 5, 3, 1, 2, 4, 3}) tapPlace(host, p);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.quest_ok), host.title());
        assertTrue(UI.btns[2].enabled);
        assertTrue("quest 4 is kept open", GameHost.settings().getBoolean(Game.SAVE_KEY_QUEST + 3, false));

        // The frog is taken before button 2 is tapped, so it still refers to the finished quest's
        // frog, whose picman the next quest clears.
        Game.GamePerson frog = GameHost.<Game.GamePerson[]>slot("tmp_gp")[0];
        host.tapButton(2);
        host.until(() -> ScriptManager.script_mode == ScriptManager.SCM_QUEST_3 && ScriptManager.ip >= 10, 20000);
        assertEquals(3, Game.GameAPI.tek_nom_quest);
        assertNull("next frees the quest", frog.picman);
        host.stop();
    }
}

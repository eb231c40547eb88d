/*
 * Moves frog 2 into the empty place in quest 3, taps the restart area and answers yes. It then
 * checks that the board and frog 2's x are back at the start and that one full-screen ad was
 * shown.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void theRestartButtonAsksAndYesPutsEverythingBackAndShowsTheFullScreenAd() {
        GameHost.openQuests(3);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(3);
        int[] board = GameHost.slot("tmp_int");
        Game.GamePerson frog = GameHost.<Game.GamePerson[]>slot("tmp_gp")[2];
        // Read after the restart as the number of full-screen ads shown.
        int[] ads = GameHost.countFullScreenAds();
        Quest3Test.tapPlace(host, 2);
        host.until(() -> Game.GameAPI.wait_user, 10000);
        assertEquals(2, board[3]);

        host.tap(Game.ui_refresh_rect.centerX(), Game.ui_refresh_rect.centerY());
        host.run(300);
        assertTrue("the restart dialog", host.answer(true));
        // The restart counts as done once board[2] holds frog 2 again.
        host.until(() -> board[2] == 2 && Game.GameAPI.wait_user, 20000);
        assertArrayEquals(new int[] {0, 1, 2, -1, 3, 4, 5}, Arrays.copyOf(board, 7));
        assertEquals("frog 2 back on place 2", Game.GameAPI.pos_x[2], frog.x1, 0);
        assertEquals(1, ads[0]);
        host.stop();
    }
}

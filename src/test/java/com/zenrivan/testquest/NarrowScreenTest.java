/*
 * On a narrow portrait screen no banner view is made, yet quest 3 still takes a tap. Tapping the
 * frog on place 2 moves it to board place 3 in tmp_int and leaves place 2 at -1.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NarrowScreenTest {
    @Test
    public void aNarrowScreenHasNoAdViewAndPlaysTheSame() {
        GameHost.openQuests(3);
        GameHost host = new GameHost(GameHost.NARROW);
        assertNull(Bomda.adView);
        host.startQuest(3);
        int[] board = GameHost.slot("tmp_int");
        int place = Game.width / 7;
        // Aims at the middle of the third of seven places, 6 game units above pos_y[0]. x_scal and
        // y_scal turn these game coordinates into screen pixels.
        host.userTap((int) ((2 * place + place / 2) * MainActivity.x_scal),
                (int) ((Game.GameAPI.pos_y[0] - 6) * MainActivity.y_scal));
        host.until(() -> Game.GameAPI.wait_user, 10000);
        assertEquals("the frog from place 2 moved on", 2, board[3]);
        assertEquals(-1, board[2]);
        host.stop();
    }
}

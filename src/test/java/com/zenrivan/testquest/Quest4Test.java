/*
 * Plays quest 4. The box first tips the right pan down and a wrong mass ends in the failure form.
 * After a replay, weigh balances the box with shelf weights, and answer says each mass through the
 * keeper.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quest 4, scales: at 800x450 the back wall is 270 px high, the shelf's four weights lie at
 * x 250, 350, 450, 550 (y 360), the keeper stands at the right edge.
 */
@RunWith(RobolectricTestRunner.class)
public class Quest4Test {
    static final int[] KEEPER = {770, 430};
    static final String DIGITS = "1234567890";

    static void answer(GameHost host, int mass) {
        host.userTap(KEEPER[0], KEEPER[1]);
        host.until(() -> ScriptManager.script_mode == ScriptManager.SCM_QUEST_3 && ScriptManager.ip == 56
                && UI.bmp_state == 2, 60000);
        host.type(String.valueOf(mass), DIGITS);
        host.tapButton(33);
    }

    /** Puts the weights so that they balance the box of the given mass on the right pan. */
    static void weigh(GameHost host, int mass) {
        Game.Scales scales = (Game.Scales) GameHost.<Game.BaseObject[]>slot("tmp_bo")[0];
        int m = mass;
        for (int k = 1; k <= 4; k++, m /= 3) {
            // The loop writes the mass in balanced base three, one shelf weight per digit: digit 1
            // goes on the left pan, and digit 2 counts as -1 with a carry and goes on the right
            // pan beside the box. For 5, the first digit is 2, so weight 1 goes right and m
            // becomes 8. Then 8/3 = 2 puts weight 2 right and m becomes 5. Then 5/3 = 1 puts
            // weight 3 left.
            int digit = ((m % 3) + 3) % 3;
            if (digit == 2) m += 3;
            if (digit == 0) continue;
            int side = digit == 1 ? 0 : 1;
            host.userTap(150 + k * 100, 360);
            host.until(() -> Game.GameAPI.wait_user, 60000);
            // The weight is dropped 20 px below the pan's current y, at x 200 for the left pan and
            // 600 for the right.
            host.userTap(side == 0 ? 200 : 600, scales.get_polka_y(side) + 20);
        }
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertEquals("the scales balance", scales.get_polka_y(0), scales.get_polka_y(1));
    }

    @Test
    public void aWrongMassFailsThenBothMassesWeighedAndSaidPass() {
        GameHost.openQuests(4);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(4);
        Game.GameThing[] things = GameHost.slot("tmp_obj");
        host.until(() -> Game.GameAPI.wait_user, 60000);
        Game.Scales scales = (Game.Scales) GameHost.<Game.BaseObject[]>slot("tmp_bo")[0];
        assertTrue("the box weighs the right pan down", scales.get_polka_y(1) > scales.get_polka_y(0));
        // For a mass from 1 to 40, % 40 + 1 always gives a different one: 12 gives 13 and 40 gives
        // 1.
        answer(host, things[5].udata[2] % 40 + 1);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.q3_str5), host.title());
        assertFalse(UI.btns[2].enabled);

        host.tapButton(1);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        weigh(host, things[5].udata[2]);
        answer(host, things[5].udata[2]);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        answer(host, things[6].udata[2]);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.quest_ok), host.title());
        host.stop();
    }
}

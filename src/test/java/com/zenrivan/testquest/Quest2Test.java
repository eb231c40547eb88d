/*
 * Plays quest 2 twice: filling only the five-unit canister and tapping the display ends in the
 * failure form with button 2 disabled. Button 1 then replays from empty, and a nine-tap pour
 * sequence leaves 40 and 30 units before the display is tapped for the success form.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quest 2, two canisters: screen taps at 800x450 (the back wall is 150 px high). */
@RunWith(RobolectricTestRunner.class)
public class Quest2Test {
    /**
     * Each pair is an x, y tap point at the 800x450 landscape size.
     */
    static final int[] CAN5 = {350, 320}, CAN3 = {543, 320}, TAP = {750, 360}, DRAIN = {585, 190}, DISPLAY = {205, 180};

    @Test
    public void fiveKilosOnTheDisplayFailThenFourPassOnReplay() throws Exception {
        GameHost.openQuests(2);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(2);
        int[] units = GameHost.slot("tmp_int");
        host.userTap(CAN5[0], CAN5[1]);
        host.userTap(TAP[0], TAP[1]);
        // The pour goes on after the tap, so units are read only once the game waits for the user
        // again.
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertEquals(50, units[1]);
        host.userTap(DISPLAY[0], DISPLAY[1]);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.q1_str1), host.title());
        assertFalse(UI.btns[2].enabled);

        host.tapButton(1);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertEquals(0, units[1]);
        // The taps are sent back to back, and the single wait after the loop lets every pour
        // settle before the units are checked.
        int[][] taps = {CAN5, TAP, CAN3, CAN3, DRAIN, CAN5, CAN3, TAP, CAN3};
        for (int[] t : taps) host.userTap(t[0], t[1]);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertEquals(40, units[1]);
        assertEquals(30, units[2]);
        host.userTap(DISPLAY[0], DISPLAY[1]);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.quest_ok), host.title());
        assertTrue(UI.btns[2].enabled);
        host.stop();
    }
}

/*
 * Plays quest 1 through screen taps. Taking the wolf across first leaves the goat with the
 * cabbage, so the end form shows the failure title and the cabbage loses its scene. Next also
 * stays disabled and the player looks sad. Replay puts the cabbage and animals back on the left
 * bank, and a twelve-tap crossing solves the quest and enables next. Going to the menu then clears
 * the quest's people and the player's picman.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quest 1, the river: screen taps at 800x450, where the river runs from x 340 to 460. */
@RunWith(RobolectricTestRunner.class)
public class Quest1Test {
    /**
     * Screen points of each thing to tap. GOAT_ON_RIGHT is where the goat stands once it is on the
     * right bank.
     */
    static final int[] WOLF = {96, 200}, GOAT = {96, 400}, CABBAGE = {231, 185};
    static final int[] RIGHT_BANK = {600, 300}, LEFT_BANK = {150, 300}, GOAT_ON_RIGHT = {516, 400};

    @Test
    public void leftAloneTheGoatEatsTheCabbageThenAReplayIsSolved() {
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(1);
        Game.GameThing cabbage = GameHost.<Game.GameThing[]>slot("tmp_obj")[3];
        Game.GamePerson[] people = GameHost.slot("tmp_gp");
        // the wolf first: the goat stays with the cabbage
        host.userTap(WOLF[0], WOLF[1]);
        host.userTap(RIGHT_BANK[0], RIGHT_BANK[1]);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.q0_str2), host.title());
        assertNull("the cabbage is eaten", cabbage.scene);
        assertFalse("next stays closed", UI.btns[2].enabled);
        // A default for frame 8 of 3 or more is taken as the sad face; below, 2 is taken as the
        // smile.
        assertTrue("the player is sad", people[0].picman.getDefKadr(8) >= 3);

        host.tapButton(1);
        host.until(() -> Game.GameAPI.wait_user, 60000);
        assertNotNull("replay puts the cabbage back", cabbage.scene);
        // x1 below 400 puts people 1 and 2 back left of the river's middle, which lies between 340
        // and 460.
        assertTrue(people[1].x1 < 400 && people[2].x1 < 400);
        // Each crossing is a tap on a thing, then a tap on the far bank. The order is: goat over,
        // back alone, wolf over, goat back, cabbage over, back alone, goat over.
        int[][] taps = {GOAT, RIGHT_BANK, LEFT_BANK, WOLF, RIGHT_BANK, GOAT_ON_RIGHT, LEFT_BANK, CABBAGE,
                RIGHT_BANK, LEFT_BANK, GOAT, RIGHT_BANK};
        for (int[] t : taps) host.userTap(t[0], t[1]);
        host.untilEndForm();
        assertEquals(Game.getResStr(R.string.quest_ok), host.title());
        assertTrue("next opens quest 2", UI.btns[2].enabled);
        assertEquals("the player smiles", 2, people[0].picman.getDefKadr(8));

        // Kept before leaving, since people[0] is cleared on the way to the menu.
        Game.GamePerson player = people[0];
        host.tapButton(0);
        host.untilMainMenu(20000);
        assertNull("menu frees the quest", people[0]);
        assertNull(player.picman);
        host.stop();
    }
}

/*
 * Walks the quest menu with two quests open. Play's press is drawn before the level menu opens,
 * quests 1 and 2 are enabled with black text and the rest are greyed, and a closed quest ignores
 * taps. The draw thread survives the surface going and coming back, back returns to the main menu,
 * and quest 2 starts as index 1.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestMenuTest {
    @Test
    public void openQuestsStartClosedOnesDoNothingAndBackReturnsToTheMainMenu() {
        GameHost.openQuests(2);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.untilMainMenu(10000);
        // Play shows its press for its click_anim_delay before it opens the quest menu
        UIForm.UIButton play = UI.btns[0];
        // The pressed fill is white darkened by 60. It is sampled 12 px inside the button's left
        // edge at mid height, shifted down by UI.bmp_y.
        int pressed = PicMan.GetDarkerColor(Color.WHITE, 60);
        host.tapButton(0);
        host.until(() -> host.frame().getPixel(play.x + 12, UI.bmp_y + play.y + play.height / 2) == pressed, 2000);
        // The screen is still the main menu while the press is shown.
        assertEquals(ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        host.until(() -> ScriptManager.script_mode == ScriptManager.SCM_MENU_LEVELS && UI.bmp_state == 2, 10000);
        host.run(200);
        assertEquals(Game.getResStr(R.string.sel_quest), host.title());
        for (int i = 0; i < 12; i++) {
            assertTrue(UI.btns[i].visible);
            assertEquals("quest " + (i + 1), i < 2, UI.btns[i].enabled);
        }
        assertTrue("open: black text", host.pixels(UI.btns[1], Color.BLACK) > 50);
        assertEquals("closed: grey text", 0, host.pixels(UI.btns[2], Color.BLACK));
        // Counts pixels with strong red and green and little blue; button 11 needs more than 500
        // of them.
        assertTrue("quests 5..12 show under_con.png", host.pixels(UI.btns[11], c -> Color.red(c) > 200 && Color.green(c) > 180 && Color.blue(c) < 150) > 500);

        host.tapButton(2);
        host.run(1000);
        assertEquals(ScriptManager.SCM_MENU_LEVELS, ScriptManager.script_mode);
        assertEquals(2, UI.bmp_state);

        // The app leaves the screen while the draw thread sleeps with nothing to do, and comes back
        long left = System.currentTimeMillis();
        // Both callbacks are called directly on the test holder, so the timing measures only how
        // fast surfaceDestroyed lets the sleeping draw thread end.
        for (SurfaceHolder.Callback cb : host.holder.callbacks) cb.surfaceDestroyed(host.holder);
        assertTrue("the sleeping draw thread ends at once", System.currentTimeMillis() - left < 2000);
        for (SurfaceHolder.Callback cb : host.holder.callbacks) cb.surfaceCreated(host.holder);

        host.back();
        host.untilMainMenu(10000);
        assertFalse(UI.btns[3].visible);

        host.startQuest(2);
        assertEquals(1, Game.GameAPI.tek_nom_quest);
        host.stop();
    }
}

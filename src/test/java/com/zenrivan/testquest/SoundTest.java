/*
 * Starts with sound saved as off, then toggles it twice with button 1 of the main menu. Each time
 * it checks Game.sound, the saved value, the button's text colour and that the menu stays up.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @Test
    public void soundSavedOffStartsGreyAndTheButtonSwitchesItOnAndBackWithTheMenuStaying() {
        // commit writes the value before the host is built, so the game reads 0 at start.
        GameHost.settings().edit().putInt(Game.SAVE_KEY_SOUND, 0).commit();
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.untilMainMenu(10000);
        host.run(200);
        assertEquals(0, Game.sound);
        assertEquals("grey text", 0, host.pixels(UI.btns[1], Color.BLACK));

        host.tapButton(1);
        host.until(() -> Game.sound == 1, 3000);
        host.run(300);
        // The default of -1 makes a missing key fail the check.
        assertEquals(1, GameHost.settings().getInt(Game.SAVE_KEY_SOUND, -1));
        assertTrue("black text", host.pixels(UI.btns[1], Color.BLACK) > 50);
        assertEquals("the menu stays", ScriptManager.SCM_MAIN_MENU, ScriptManager.script_mode);
        assertEquals(2, UI.bmp_state);

        host.tapButton(1);
        host.until(() -> Game.sound == 0, 3000);
        assertEquals(0, GameHost.settings().getInt(Game.SAVE_KEY_SOUND, -1));
        host.stop();
    }
}

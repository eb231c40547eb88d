/*
 * Takes quest 4 to step 56, where the numeric keyboard form asks for a number. Confirming an empty
 * box plays the error sound and keeps the form on screen. Digits fill the box up to two
 * characters, and key 32 deletes the last one. Key 33 hands the number on as both UI.user_choise
 * and UI.user_str. AlphabetKeyboardTest uses box as well.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

/** The numeric keyboard, as quest 4 asks for the mass on it. */
@RunWith(RobolectricTestRunner.class)
public class NumericKeyboardTest {
    /**
     * Returns the first UIEdit among the form's col_views views, and fails the test when there is
     * none.
     */
    static UIForm.UIEdit box() {
        for (int i = 0; i < UI.game_form.col_views; i++)
            if (UI.game_form.views[i] instanceof UIForm.UIEdit) return (UIForm.UIEdit) UI.game_form.views[i];
        throw new AssertionError("no input box");
    }

    @SuppressWarnings("unchecked")
    static boolean errorSoundPlayed() throws Exception {
        // playedSounds is private to ShadowSoundPool, so it is read by reflection from the shadow
        // of the game's pool.
        java.lang.reflect.Field f = ShadowSoundPool.class.getDeclaredField("playedSounds");
        f.setAccessible(true);
        for (ShadowSoundPool.Playback p : (List<ShadowSoundPool.Playback>) f.get(shadowOf(Game.sound_pool)))
            if (p.rate == 1.5f) return true;
        return false;
    }

    @Test
    public void digitsFillTheBoxUpToItsLengthBackDeletesAndOkHandsTheNumberOnButNotAnEmptyBox() throws Exception {
        GameHost.openQuests(4);
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.startQuest(4);
        host.userTap(Quest4Test.KEEPER[0], Quest4Test.KEEPER[1]);
        host.until(() -> ScriptManager.ip == 56 && UI.bmp_state == 2, 60000);

        host.tapButton(33);
        host.run(500);
        assertTrue("the error sound", errorSoundPlayed());
        assertEquals("the form stays", 56, ScriptManager.ip);
        assertEquals(2, UI.bmp_state);

        // Waits for the cursor to flip once within a second, so the form is still animating while
        // it waits for input.
        boolean cursor = box().cursor_visible;
        host.until(() -> box().cursor_visible != cursor, 1000);

        host.type("123", Quest4Test.DIGITS);
        // The third digit is dropped because the box holds two characters.
        assertEquals("12", box().getStr(0));
        host.tapButton(32);
        host.run(200);
        assertEquals("1", box().getStr(0));
        host.type("7", Quest4Test.DIGITS);
        host.tapButton(33);
        // The quest leaves step 56 once it takes the number.
        host.until(() -> ScriptManager.ip != 56, 5000);
        assertEquals(17, UI.user_choise);
        assertEquals("17", UI.user_str);
        host.stop();
    }
}

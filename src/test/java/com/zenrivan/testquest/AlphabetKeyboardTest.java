/*
 * Swaps in a body for the main-menu script's run before the host starts. The game then shows a
 * 4-letter alphabet input form and afterwards only sleeps. The test checks that the keys carry the
 * alphabet resource's letters, deletes with key 32 and confirms with key 33. It expects the text
 * left in the box to reach UI.user_str.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the game calls the alphabet keyboard yet: a script of the test's own shows it. */
@RunWith(RobolectricTestRunner.class)
public class AlphabetKeyboardTest {
    @Test
    public void theAlphabetKeyboardShowsItsLettersAndTypesThem() {
        // Set before GameHost is built, so the very first script step runs this body. ip 10 marks
        // the form as shown, and each later step just sleeps.
        ScriptManager.getScript(ScriptManager.SCM_MAIN_MENU).run = () -> {
            if (ScriptManager.ip == 0) {
                Game.GameAPI.tek_scene = Game.GameAPI.scene_main_menu;
                UI.GF_generate_alphabet_input(4);
                UI.game_form.setWait(true);
                if (!UI.game_form.runing()) UI.game_form.Start();
                UI.showBmp(UI.game_form, true);
                ScriptManager.ip = 10;
            } else Game.GameAPI.sleep(60000);
            return 0;
        };
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.until(() -> ScriptManager.ip == 10 && UI.bmp_state == 2, 10000);
        String letters = Game.getResStr(R.string.alphabet);
        // Keys 0 to 31 are visible exactly while the alphabet has a letter at that index.
        for (int i = 0; i < 32; i++) assertEquals("key " + i, i < letters.length(), UI.btns[i].visible);
        assertEquals(String.valueOf(letters.charAt(25)), UI.btns[25].getStr(0));
        assertTrue(UI.btns[32].visible && UI.btns[33].visible);

        // The box was given room for 4 characters, so the fifth press, T, leaves "QUES" unchanged.
        host.type("QUEST", letters);
        assertEquals("QUES", NumericKeyboardTest.box().getStr(0));
        host.tapButton(32);
        host.run(200);
        assertEquals("QUE", NumericKeyboardTest.box().getStr(0));
        assertFalse(UI.btns[26].visible);
        host.tapButton(33);
        host.until(() -> "QUE".equals(UI.user_str), 5000);
        host.stop();
    }
}

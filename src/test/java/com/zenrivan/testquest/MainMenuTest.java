/*
 * Waits for the main menu form, then reads the last posted frame. A point 12 px inside each of the
 * first three buttons must be white. The background points (400,100) and (10,10) must share one
 * colour, and it must not be white.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void theStartShowsTheMainMenusThreeButtonsOverItsPicture() {
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.untilMainMenu(10000);
        host.run(200);
        Bitmap screen = host.frame();
        for (int i = 0; i < 3; i++) {
            UIForm.UIButton b = UI.btns[i];
            // Button y is relative to the form, so UI.bmp_y is added to get the screen row.
            assertEquals("button " + i, Color.WHITE, screen.getPixel(b.x + 12, UI.bmp_y + b.y + b.height / 2));
        }
        assertNotEquals(Color.WHITE, screen.getPixel(400, 100));
        assertEquals(screen.getPixel(400, 100), screen.getPixel(10, 10));
        host.stop();
    }
}

/*
 * Before each test, loads the packed images and PicMan's tables and resets MainActivity's tasks,
 * so no game has to run. Animations are advanced by tick, which raises a task's ip and calls its
 * run body once per step. The tests cover hooks, frame resets and endless animations, and the
 * hands filled by SetThing. They also cover canvas growth for a held thing, missing animation
 * tracks, eye and pupil frames, cloud rows, rnd2 and GetDarkerColor.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the people and things that the quests rest on, ticked as the draw thread ticks them. */
@RunWith(RobolectricTestRunner.class)
public class PicManTest {
    @Before
    public void load() {
        // The pack and tables are reloaded for each test, and tasks are reset, so no test sees
        // state left by another.
        PicMan.pimg = new PackIMG(RuntimeEnvironment.getApplication().getAssets(), "IMG.bin", true);
        PicMan.Init(null);
        MainActivity.reset_all_tasks_and();
    }

    static Game.GamePerson person(int nom) {
        // Builds a person from PicMan.pers entry nom, wearing its first garb; the other arguments
        // are left as 0 or null.
        return new Game.GamePerson(0, PicMan.pers[nom], PicMan.pers[nom].garbs[0], null, null);
    }

    static void tick(MainActivity.Task t, int times) {
        // Stops early once the task no longer runs, so ticks past its end do nothing. ip is raised
        // before each call to run.
        for (int i = 0; i < times && t.runing(); i++) {
            t.ip++;
            t.run.run();
        }
    }

    @Test
    public void aHookRunsAtItsStepInEachRepeatAndTheAnimationStopsItselfResettingItsFrames() {
        Game.GamePerson p = person(1);
        PicMan.Animation pickup = PicMan.findAnimation("PICKUP_THING");
        // Two repeats of PICKUP_THING.
        PicMan.ActiveAnimation aa = (PicMan.ActiveAnimation) Game.GameAPI.SetAnimation(p, pickup, 2);
        int[] hooked = {0};
        aa.setHook(7, () -> {
            hooked[0]++;
            assertEquals("the hook sees its step's frames", 5, p.picman.kadrs[0]);
        });
        // Ticks exactly two repeats, so the hook at step 7 fires once per repeat, twice in all.
        // The animation still counts as running until the next tick finds it finished.
        tick(aa, pickup.steps.length * 2);
        assertEquals(2, hooked[0]);
        assertTrue(aa.runing());
        // One more tick ends it: the frames return to their defaults (0 in kadrs[0], 1 in
        // kadrs[5]) and the active-animation count drops to 0.
        tick(aa, 1);
        assertFalse(aa.runing());
        assertEquals(0, p.picman.kadrs[0]);
        assertEquals(1, p.picman.kadrs[5]);
        assertEquals(0, PicMan.col_aanms);
    }

    @Test
    public void withoutResetTheLastFramesStayAndAnEndlessAnimationRunsOn() {
        Game.GamePerson p = person(1);
        // Started with the flags true and false. After 10 ticks it has ended, yet kadrs[0] keeps 5
        // instead of going back to the default.
        MainActivity.Task sit = Game.GameAPI.SetAnimation(p, PicMan.findAnimation("SIT_DOWN"), 1, true, false);
        tick(sit, 10);
        assertFalse(sit.runing());
        assertEquals(5, p.picman.kadrs[0]);

        PicMan.ActiveAnimation walk = PicMan.getFreeActiveAnimation();
        // A repeat count of -1 makes the walk endless, so 100 ticks leave it running.
        walk.Set(p, PicMan.walk_anim[0], -1);
        walk.Start();
        tick(walk, 100);
        assertTrue(walk.runing());
    }

    @Test
    public void setThingHandsBackWhatItDisplacedAndABigThingTakesBothHands() {
        PicMan pm = person(1).picman;
        PicMan.ObjThing cabbage = new PicMan.ObjThing(PicMan.things[88]);
        PicMan.ObjThing weight = new PicMan.ObjThing(PicMan.things[186]);
        PicMan.ObjThing goat = new PicMan.ObjThing(PicMan.things[183]);
        // SetThing returns a two-slot array of whatever it pushed out of the hands, so empty hands
        // give two nulls.
        assertArrayEquals(new PicMan.ObjThing[2], pm.SetThing(1, cabbage));
        assertArrayEquals(new PicMan.ObjThing[2], pm.SetThing(0, weight));
        assertFalse(pm.have_big_thing());
        // The goat is big, so putting it in hand 1 pushes out both the cabbage and the weight and
        // leaves hand 0 empty.
        assertArrayEquals(new PicMan.ObjThing[] {cabbage, weight}, pm.SetThing(1, goat));
        assertNull(pm.getThing(0));
        assertSame(goat, pm.getThing(1));
        assertTrue(pm.have_big_thing());
        // An ObjThing built from the toString text "183" prints that same text again.
        assertEquals("183", new PicMan.ObjThing(goat.toString()).toString());
    }

    @Test
    public void aThingInHandGrowsThePictureAndIsDrawnInIt() {
        PicMan pm = person(1).picman;
        int w = pm.main_bmp.getWidth();
        pm.SetThing(1, new PicMan.ObjThing(PicMan.things[183]));
        // Setting a thing only marks the canvas; the size changes only when
        // RecalcCanvasSize_ONE_CALL_FROM_DRAW is called.
        assertTrue(pm.need_recalc_canvas);
        pm.RecalcCanvasSize_ONE_CALL_FROM_DRAW();
        assertTrue(pm.main_bmp.getWidth() > w);
        boolean drawn = false;
        // Scans the grown picture for a pixel of rgb(235,225,200) and stops at the first match.
        for (int x = 0; x < pm.main_bmp.getWidth() && !drawn; x++)
            for (int y = 0; y < pm.main_bmp.getHeight() && !drawn; y++)
                drawn = pm.main_bmp.getPixel(x, y) == Color.rgb(235, 225, 200);
        assertTrue(drawn);
    }

    @Test
    public void testAnimationCountsTheTracksAPersonLacks() {
        // Person 70 lacks 2 of the tracks DONT-KNOW uses and none of JUMP_FROG's. Person 68 lacks
        // 1 for HAND_WIN and none for MOUTH.
        assertEquals(2, person(70).picman.testAnimation(PicMan.findAnimation("DONT-KNOW")));
        assertEquals(0, person(70).picman.testAnimation(PicMan.findAnimation("JUMP_FROG")));
        assertEquals(1, person(68).picman.testAnimation(PicMan.findAnimation("HAND_WIN")));
        assertEquals(0, person(68).picman.testAnimation(PicMan.findAnimation("MOUTH")));
    }

    @Test
    public void eyesAndPupilsAreSetApartAndTheirDefaultsKept() {
        PicMan pm = person(1).picman;
        // The flag picks the default (true) or the current (false) frame. Setting the default eye
        // frame to 4 also shows 4 as the current one. Setting the current eye frame to 0 leaves
        // the default at 4, and the pupil at 3.
        pm.setEyeKadr(true, (byte) 4);
        pm.setPupilKadr(false, (byte) 3);
        assertEquals(4, pm.getEyeKadr(false));
        assertEquals(3, pm.getPupilKadr(false));
        assertEquals(0, pm.getPupilKadr(true));
        pm.setEyeKadr(false, (byte) 0);
        assertEquals(3, pm.getPupilKadr(false));
        assertEquals(4, pm.getEyeKadr(true));
        // Once defaults are restored, kadrs[7] is expected to be 4 * 4, with default eye frame 4
        // and default pupil frame 0.
        pm.ResetKadrsToDefs(true);
        assertEquals(4 * 4, pm.kadrs[7]);
    }

    @Test
    public void aLongSpeechHasRoomForAllItsSpacesAndRows() {
        // Unit scales so the cloud is measured in game units.
        MainActivity.x_scal = MainActivity.y_scal = 1;
        Clouds.InitClouds();
        Clouds.Cloud cloud = new Clouds.Cloud();
        // 60 copies of "ab" joined by spaces must wrap onto more than three rows. With #n between
        // 30 pieces instead, each #n starts a new row, giving exactly 30.
        cloud.SetPars(null, String.join(" ", java.util.Collections.nCopies(60, "ab")), 0, false);
        assertTrue(cloud.col_rows[0] > 3);
        cloud.SetPars(null, String.join("#n", java.util.Collections.nCopies(30, "ab")), 0, false);
        assertEquals(30, cloud.col_rows[0]);
    }

    @Test
    public void rnd2NeverDrawsAZeroWeightAndDarkColoursKeepTheirAlpha() {
        // Weights 0, 5, 0, 9 with 3 as the second argument give index 1 in all 50 draws. Index 1
        // is the only nonzero weight among the first three entries, even though entry 3 weighs 9.
        for (int i = 0; i < 50; i++) assertEquals(1, PicMan.rnd2(new int[] {0, 5, 0, 9}, 3));
        // Darkening by 50 takes 50 off each colour channel, clamped at 0 (30 becomes 0), and keeps
        // alpha at 128.
        assertEquals(Color.argb(128, 150, 0, 10), PicMan.GetDarkerColor(Color.argb(128, 200, 30, 60), 50));
    }
}

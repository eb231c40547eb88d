/*
 * Runs the game's menus, four puzzle quests, the end-of-quest screen and teardown as a table of
 * step-machine scripts. Each Script pairs a mode id with an intRunnable whose run() branches on
 * the shared static step counter ip, does one step, moves ip on and returns 0, or returns -1 when
 * it is done; getScript finds the script for a mode. The main menu hands off to the level menu and
 * the level menu to a quest through script_mode. Every quest ends by switching to SCM_PAUSE_QUEST,
 * with its result in tmp_bool[0] and its message in tmp_str[0]. The pause screen either restarts
 * the quest or goes through SCM_STOP_GAME, which frees everything and passes the next mode from
 * tmp_int[0] to MainActivity.reset_all_tasks. The static tmp_* arrays are scratch slots whose
 * meaning changes per quest, and quest_data_loaded lets a repeated quest skip its one-time loading
 * step.
 */
package com.zenrivan.testquest;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public class ScriptManager {
    /**
     * Mode ids that getScript matches against Script.vid. No entry in scs has vid SCM_INIT, so
     * getScript(SCM_INIT) returns null, and script_mode starts at that value.
     */
    public static final int SCM_INIT = 0;
    public static final int SCM_STOP_GAME = 1;
    public static final int SCM_MENU_LEVELS = 2;
    public static final int SCM_MAIN_MENU = 3;
    public static final int SCM_PAUSE_QUEST = 4;
    /**
     * Modes for quest numbers 0 to 3; get_scm_quest_from_nom maps a number to its mode.
     */
    public static final int SCM_QUEST_0 = 5;
    public static final int SCM_QUEST_1 = 6;
    public static final int SCM_QUEST_2 = 7;
    public static final int SCM_QUEST_3 = 8;
    /**
     * Game API handles that the scripts dereference without null checks, so they must be assigned
     * before any script runs. ga0 serves the quest 0 pick and put calls, ga1 the quest 1 canister
     * and display redraws, and ga3 the quest 3 scale calls.
     */
    public static Game.GameAPI ga;
    public static Game.GameAPI.quest_0 ga0;
    public static Game.GameAPI.quest_1 ga1;
    public static Game.GameAPI.quest_3 ga3;
    /**
     * Step counter shared by every script; each run() branches on it, and a script's first step is
     * its ip == 0 branch. Steps mostly advance by 10, with in-between values such as 21, 25, 55 or
     * 105, and the quests use 999 as the step that hands off to the pause screen.
     */
    public static int ip;
    public static Script tek_script;
    /**
     * Only used for the random eye and pupil frames in quest 2.
     */
    private static Random rnd = new Random();
    /**
     * Filled by quest 1 only. Slots 1 and 2 hold the canisters' template images, 3 and 4 the
     * pouring images, and 5 and 6 the two states of the draining object. STOP_GAME recycles
     * whatever is left in them.
     */
    private static final Bitmap tmp_bmp[] = new Bitmap[10];
    /**
     * Slot use differs per quest. Quest 0 uses 0 to 2 for the player and two other persons. Quest
     * 2 uses 0 to 5 for the jumpers, 8 for the host and 9 for the jumper in motion. Quest 3 uses 0
     * for the player, 9 for the other person and 8 for whoever is acting at the scales.
     */
    private static final Game.GamePerson tmp_gp[] = new Game.GamePerson[10];
    /**
     * In quest 0, slots 1 to 3 are the carriable items. In quest 1, slots 1 and 2 are the
     * canisters. In quest 3, slots 1 to 4 are the known weights and 5 and 6 the two unknown ones.
     */
    private static final Game.GameThing tmp_obj[] = new Game.GameThing[10];
    /**
     * Used by quest 0 only: slot 0 is the gap the jump crosses, 1 the step per jump tick, and 2
     * that step signed for the jump direction.
     */
    private static final float tmp_float[] = new float[10];
    /**
     * In the quests, slot 0 is the index of what the player holds, with 0 meaning nothing. The
     * pause screen reuses slot 0 for the mode that STOP_GAME passes on, and STOP_GAME does not
     * clear this array, so the value survives teardown.
     */
    public static final int tmp_int[] = new int[10];
    /**
     * Slot 0 is the quest result that the pause screen reads; true means a win.
     */
    private static final boolean tmp_bool[] = new boolean[10];
    /**
     * Slot 0 carries the quest's intro line right after loading and later the result message that
     * the pause screen shows. Quest 1 also keeps the display text in slot 1.
     */
    private static final String tmp_str[] = new String[10];
    /**
     * Slot 0 is each quest's animation task; STOP_GAME stops any task that is still running.
     */
    private static MainActivity.Task tmp_tsk[] = new MainActivity.Task[10];
    /**
     * Runnables installed as onStop or run handlers of tasks; slot use differs per quest.
     */
    private static Runnable tmp_rns[] = new Runnable[10];
    /**
     * In quests 0, 1 and 3, slot 1 is the target picked by the latest accepted tap, and each tap
     * resets it to null first. The other slots differ per quest.
     */
    private static Game.BaseObject tmp_bo[] = new Game.BaseObject[10];
    /**
     * Set once a quest's loading branch has run, so the repeat choice on the pause screen reuses
     * the loaded scene and objects. Only STOP_GAME clears it.
     */
    private static boolean quest_data_loaded = false;

    /**
     * Any number outside 0 to 3 gives -1. The callers store that in script_mode as is, and
     * getScript(-1) then finds no script.
     */
    public static int get_scm_quest_from_nom(int nom) {
        switch (nom) {
            case 0:
                return SCM_QUEST_0;
            case 1:
                return SCM_QUEST_1;
            case 2:
                return SCM_QUEST_2;
            case 3:
                return SCM_QUEST_3;
            default:
                return -1;
        }
    }

    /**
     * Mode of the script to run next; the scripts write it before returning -1. STOP_GAME leaves
     * it unchanged and passes its successor through MainActivity.reset_all_tasks instead.
     */
    public static int script_mode = 0;
    /**
     * Table that getScript searches. Each entry's run() does one step per call and returns 0 while
     * the script continues, or -1 once it has finished.
     */
    public static final Script scs[] = {
            new Script(SCM_MAIN_MENU, new intRunnable() {
                public int run(){
                    // Switches to the main menu scene; the next call builds and shows the menu
                    // form.
                    if (ip == 0) {
                        ga.sleep(100);
                        ga.tek_scene = ga.scene_main_menu;
                        ip += 10;
                    } else if (ip == 10) {
                        // Stops the shared misc task while the menu is up; each quest's reset step
                        // starts it again.
                        Game.miscActionTask.setWait(false);
                        if (Game.miscActionTask.runing()) {
                            Game.miscActionTask.Stop(false);
                        }
                        // show_form starts the form in wait mode, and the following step reads the
                        // choice from UI.user_choise.
                        UI.GF_generate_main_menu_form();
                        show_form(UI.game_form);
                        ip += 10;
                    } else if (ip == 20) {
                        // Any choice other than 2 falls through, and the next call moves on to the
                        // level menu.
                        if (UI.user_choise == 2) {//exit
                            Game.onDestroy();
                            System.exit(0);
                        }

                        ip += 10;
                    } else {
                        script_mode = SCM_MENU_LEVELS;
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_MENU_LEVELS, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        ga.sleep(100);
                        ga.tek_scene = ga.scene_main_menu;
                        ip += 10;
                    } else if (ip == 10) {
                        // The choice made on the level form is read as a quest number in the next
                        // step.
                        UI.GF_generate_menu_levels_form();
                        show_form(UI.game_form);
                        ip += 10;
                    } else {
                        // A choice outside 0 to 3 gives script_mode -1 through
                        // get_scm_quest_from_nom.
                        ga.tek_nom_quest = UI.user_choise;
                        script_mode = get_scm_quest_from_nom(ga.tek_nom_quest);
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_PAUSE_QUEST, new intRunnable() {
                public int run() {

                    if (ip == 0) {
                        // Runs once when a quest ends. It decides whether the next quest may be
                        // offered and shows the end form with the result message from tmp_str[0].
                        MainActivity.bmd.hideBanner();
                        // At this point the flag stays true only for a win in a quest numbered
                        // below 3. Example: a win in quest 1 unlocks quest 2 and saves it; a loss
                        // in quest 2 sets it false.
                        boolean is_show_scm_main_menu = true;
                        if (tmp_bool[0]) {
                            if (ga.tek_nom_quest >= 3) {
                                is_show_scm_main_menu = false;
                            }
                        } else {
                            is_show_scm_main_menu = false;
                        }

                        int next_nom_quest = ga.tek_nom_quest + 1;
                        if (is_show_scm_main_menu) {
                            // Saves the unlock and mirrors it in the in-memory array.
                            Game.save_quest_enabled(next_nom_quest, true);
                            Game.quest_enableds[next_nom_quest] = true;
                        }
                        // A next quest that was unlocked earlier is also offered after a loss.
                        // Example: losing quest 1 with quest 2 already enabled still passes true.
                        is_show_scm_main_menu |= Game.quest_enableds[next_nom_quest];

                        UI.GF_generate_end_quest_form(is_show_scm_main_menu, tmp_str[0]);
                        show_form(UI.game_form);


                        ip += 10;
                    } else {
                        // Returning to the menu goes through teardown; STOP_GAME then passes on
                        // the SCM_MAIN_MENU stored in tmp_int[0].
                        if (UI.user_choise == 0) {//menu
                            tmp_int[0] = SCM_MAIN_MENU;
                            script_mode = SCM_STOP_GAME;
                        }

                        // Repeat skips teardown. quest_data_loaded stays true, so the quest's
                        // first step goes straight to its reset step.
                        if (UI.user_choise == 1) {//continue, repeat
                            MainActivity.bmd.showFullScreen();
                            script_mode = get_scm_quest_from_nom(ga.tek_nom_quest);
                        }

                        // The next quest also goes through teardown, with the new quest's mode
                        // stored in tmp_int[0]. Example: after quest 1 this stores SCM_QUEST_2.
                        if (UI.user_choise == 2) {//next
                            ga.tek_nom_quest++;
                            tmp_int[0] = get_scm_quest_from_nom(ga.tek_nom_quest);
                            script_mode = SCM_STOP_GAME;
                        }

                        // Any other choice leaves script_mode at SCM_PAUSE_QUEST, the value the
                        // quest set.
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_QUEST_0, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        // Start of quest 0: the first run loads everything, and a repeat goes
                        // straight to the reset step at ip 10.
                        MainActivity.bmd.showBanner();
                        // Cleared first, so a repeat, which skips loading, neither says the intro
                        // again nor keeps the old result message.
                        tmp_str[0] = null;
                        if (quest_data_loaded) {
                            ip += 10;
                        } else {
                            tmp_str[0] = Game.getResStr(R.string.q0_str0);
                            Bitmap[] imgs = Game.pics.getImages(new String[]{"fon0.png"}, false);

                            ga.tek_scene = new Game.Scene(3, 3, 3, 10, null);
                            ga.tek_scene.setFloorBitmap(imgs[0], true);
                            // Drops the local reference once the scene has been given the bitmap.
                            imgs[0] = null;

                            // Slot 0 is the player; slots 1 and 2 are the other two persons, both
                            // with walk speed 3.
                            PicMan.Person prs = PicMan.pers[1];
                            tmp_gp[0] = new Game.GamePerson(2, prs, prs.garbs[0], null, null);

                            prs = PicMan.pers[68];
                            tmp_gp[1] = new Game.GamePerson(2, prs, prs.garbs[0], null, null);
                            tmp_gp[1].speed_walk = 3;

                            prs = PicMan.pers[69];
                            tmp_gp[2] = new Game.GamePerson(2, prs, prs.garbs[0], null, null);
                            tmp_gp[2].speed_walk = 3;

                            // Home spots as screen fractions: 0 for the player, 1 and 2 for the
                            // two persons and 3 for thing 3, all on the left half. Example: with
                            // Game.width 800, pos_x[1] is 56 and pos_x[3] is 216.
                            ga.pos_x[0] = (int) (Game.width * 0.3f);
                            ga.pos_y[0] = (int) (ga.tek_scene.height * 0.8f);

                            ga.pos_x[1] = (int) (Game.width * 0.07f);
                            ga.pos_y[1] = (int) (ga.tek_scene.height * 0.4f);

                            ga.pos_x[2] = ga.pos_x[1];
                            ga.pos_y[2] = (int) (ga.tek_scene.height * 0.85f);

                            ga.pos_x[3] = (int) (Game.width * 0.27f);
                            ga.pos_y[3] = (int) (ga.tek_scene.height * 0.4f);

                            // Things 1 and 2 start hidden; they are added at person 1's or person
                            // 2's spot when that person is picked up. Thing 3 is carried in its
                            // own right.
                            tmp_obj[1] = new Game.GameThing(PicMan.things[182]);
                            tmp_obj[2] = new Game.GameThing(PicMan.things[183]);
                            tmp_obj[3] = new Game.GameThing(PicMan.things[88]);

                            tmp_obj[1].visible = false;
                            tmp_obj[2].visible = false;
                            // Thing 3 takes part in collision until it is picked up.
                            tmp_obj[3].needCalcCollised = true;

                            // Gap in the middle of the screen that the player jumps across.
                            tmp_float[0] = 120;//width move
                            // The jump covers the gap plus the player's width in 18 steps.
                            // Example: a width of 80 gives (80 + 120) / 18, about 11.1 per step.
                            tmp_float[1] = (tmp_gp[0].width + tmp_float[0]) / 18;//speed

                            // Jump task with TaskDelay 30; tmp_rns[0] starts it when the walk to
                            // the gap edge ends.
                            tmp_tsk[0] = new MainActivity.Task();
                            tmp_tsk[0].run = new Runnable() {
                                public void run() {
                                    // Sideways movement is held back until the task reaches step
                                    // 14, and the task stops itself at step 32.
                                    if (tmp_tsk[0].ip >= 14) {
                                        tmp_gp[0].AddPositionAbsolutX(tmp_float[2]);
                                        if (tmp_tsk[0].ip >= 32) {
                                            tmp_tsk[0].Stop(false);
                                        }
                                    }
                                }
                            };
                            tmp_tsk[0].TaskDelay(30);

                            // onStop of the walk to the gap edge. It mirrors the player when it is
                            // on the right half, plays the jump animation and starts the jump
                            // task.
                            tmp_rns[0] = new Runnable() {
                                public void run() {
                                    tmp_gp[0].mirror = tmp_gp[0].x1 > Game.width / 2;
                                    ga.SetAnimation(tmp_gp[0], PicMan.jump_anim[1], 1, true, false);
                                    tmp_tsk[0].Start();
                                }
                            };
                            // onStop of the walk before a put-down: the player is left unmirrored.
                            tmp_rns[1] = new Runnable() {
                                public void run() {
                                    tmp_gp[0].mirror = false;
                                }
                            };

                            // Tap handler. It picks a target into tmp_bo[1] or accepts an empty
                            // tap, and clears ga.wait_user so the wait loop at ip 25 and 30 moves
                            // on.
                            ga.tek_scene.on_touch_run = new Game.OnTouchRun() {
                                public boolean run(int x, int y) {
                                    // Null means no object was hit; ip 30 reads that as a jump.
                                    tmp_bo[1] = null;

                                    int obj_vid_min = 1, obj_vid_max = 2;

                                    // Scans from the highest scene slot down and takes the first
                                    // hit, so higher slots win on overlap.
                                    for (int k = ga.tek_scene.col_obj - 1; k >= 0; k--) {
                                        Game.BaseObject bo = ga.tek_scene.objs[k];

                                        // Only objects of vid 1 and 2 are candidates. The player
                                        // counts only while holding something, which turns into a
                                        // put-down.
                                        if (bo != null && bo.visible && bo.vid >= obj_vid_min && bo.vid <= obj_vid_max) {
                                            if (bo == tmp_gp[0] && tmp_int[0] == 0) {//руки пусты - себя не выбираем
                                                continue;
                                            }

                                            // Objects of vid 2 can be hit up to their bitmap
                                            // height above y1, all others up to 100 above it.
                                            int hit_height = bo.vid == 2 ? bo.bmp_height : 100;

                                            if (x >= bo.x1 && x <= bo.x2) {
                                                if (y >= bo.y1 - hit_height && y <= bo.y2) {
                                                    tmp_bo[1] = bo;
                                                    ga.wait_user = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Nothing was hit: a tap in the band between 30% and 90% of
                                    // the scene height may still count.
                                    if (ga.wait_user) {
                                        //если тап в левой или правой части экрана
                                        if (y > ga.tek_scene.height * 0.3f && y < ga.tek_scene.height * 0.9f) {
                                            int half_screen = Game.width / 2;

                                            // A tap on the half opposite the player means jump
                                            // across, and the target stays null.
                                            if ((tmp_gp[0].x1 < half_screen && x > half_screen)
                                                    || (tmp_gp[0].x1 > half_screen && x < half_screen)) {
                                                ga.wait_user = false;
                                            } else {
                                                // A tap on the player's own half counts only with
                                                // something held. It targets the player, which ip 30
                                                // turns into a put-down.
                                                if (tmp_int[0] > 0) {//если в руке предмет
                                                    ga.wait_user = false;
                                                    tmp_bo[1] = tmp_gp[0];
                                                }
                                            }
                                        }
                                    }

                                    // An accepted tap cuts the sleep short and plays a click.
                                    // Returning false leaves wait_user true, so ip 30 loops back
                                    // to waiting.
                                    if (!ga.wait_user) {
                                        ga.reset_sleep(false);
                                        Game.playSound(2, 0, 1);
                                        return true;
                                    }

                                    return false;
                                }
                            };

                            // From here on, repeats skip this branch until STOP_GAME clears the
                            // flag.
                            quest_data_loaded = true;

                            ip += 10;
                        }
                    } else if (ip == 10) {
                        // Reset step, run on every start or repeat of the quest.
                        UI.reset();
                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing()) {
                            Game.miscActionTask.Start();
                        }

                        ga.wait_user = false;
                        ga.acts = null;

                        // Resets the three persons, empties the hand index and both of the
                        // player's hands, and sets the mood back to 2.
                        for (int k = 0; k < 3; k++) {
                            tmp_gp[k].reset();
                        }

                        tmp_int[0] = 0;//in hand!

                        tmp_gp[0].clearHand(0);
                        tmp_gp[0].clearHand(1);
                        ga.setMood(tmp_gp[0], 2);

                        // Objects are added only when they are not already in a scene, so a repeat
                        // does not add them twice.
                        if (tmp_gp[0].scene == null) {
                            ga.tek_scene.addGameObject(tmp_gp[0]);
                        }
                        tmp_gp[0].picman.ResetKadrsToDefs(true);
                        // The player starts at the left edge at mid-height and walks to spot 0 in
                        // the next step.
                        tmp_gp[0].SetPositionAbsolut(0, ga.tek_scene.height / 2);
                        tmp_obj[3].SetPositionAbsolut(ga.pos_x[3], ga.pos_y[3]);
                        if (tmp_obj[3].scene == null) {
                            ga.tek_scene.addGameObject(tmp_obj[3]);
                        }

                        //personages
                        for (int k = 1; k < 3; k++) {
                            if (tmp_gp[k].scene == null) {
                                ga.tek_scene.addGameObject(tmp_gp[k]);
                            }
                            tmp_gp[k].picman.setDefKadr(0, 5);
                            tmp_gp[k].picman.ResetKadrsToDefs(true);
                            tmp_gp[k].SetPositionAbsolut(ga.pos_x[k], ga.pos_y[k]);
                            // Takes things 1 and 2 off the scene, since a person carried in the
                            // last round leaves its thing there.
                            if (tmp_obj[k].scene != null) {
                                tmp_obj[k].scene.deleteGameObject(tmp_obj[k]);
                            }
                        }

                        // Removes and frees the object that a lost round placed at the victim's
                        // spot (ip 120).
                        if (tmp_bo[0] != null) {
                            if (tmp_bo[0].scene != null) {
                                tmp_bo[0].scene.deleteGameObject(tmp_bo[0]);
                            }
                            tmp_bo[0].free();
                            tmp_bo[0] = null;
                        }

                        ip += 10;
                    } else if (ip == 20) {
                        // Walks the player in from the left edge.
                        ga.WalkAbsolut(tmp_gp[0], ga.pos_x[0], ga.pos_y[0]);
                        ip++;
                    } else if (ip == 21) {
                        // The intro is said only right after loading, because ip 0 nulls
                        // tmp_str[0] on a repeat.
                        if (tmp_str[0] != null) {
                            ga.Say(tmp_gp[0], tmp_str[0]);
                            tmp_str[0] = null;
                        }
                        ip = 25;
                    } else if (ip == 25) {
                        // While acts are still queued, the wait is skipped and ip 30 runs the next
                        // act at once.
                        if (ga.acts == null) {
                            ga.wait_user = true;

                            // Waits for a tap; the tap handler cuts the sleep short with
                            // reset_sleep(false).
                            ga.sleep(5 * 1000);
                        }

                        ip += 5;
                    } else if (ip == 30) {
                        // No tap was accepted yet, so go back and wait again.
                        if (ga.wait_user) {
                            ip = 25;
                        } else {
                            ga.reset_sleep(true);

                            if (ga.acts == null) {
                                ga.pos_acts = 0;
                                // Empty tap: jump across, or jump and then put down the held item.
                                if (tmp_bo[1] == null) {
                                    if (tmp_int[0] == 0) {
                                        ga.acts = new int[]{0};
                                    } else {
                                        ga.acts = new int[]{0, 4};
                                    }
                                }

                                // Tapping the player means put the held item down on this side.
                                if (tmp_bo[1] == tmp_gp[0]) {
                                    ga.acts = new int[]{4};
                                }
                                // A person or thing was tapped: build up to three acts, in the
                                // order put down, jump, pick up. Example: the player on the left
                                // holding thing 3 taps person 1 on the right, giving acts {4, 0,
                                // 1}.
                                if (ga.acts == null) {
                                    int acts[] = new int[3];
                                    int col_a = 0;
                                    if (tmp_int[0] != 0) {
                                        acts[col_a++] = 4;
                                    }
                                    int half_screen = Game.width / 2;
                                    // Jump only when the target is on the other half.
                                    if ((tmp_gp[0].x1 < half_screen && tmp_bo[1].x1 > half_screen)
                                            || (tmp_gp[0].x1 > half_screen && tmp_bo[1].x1 < half_screen)) {
                                        acts[col_a++] = 0;
                                    }
                                    // 3 picks up thing 3 unless the target is person 1 or person
                                    // 2.
                                    int aid = 3;

                                    if (tmp_bo[1] == tmp_gp[1]) {
                                        aid = 1;
                                    }

                                    if (tmp_bo[1] == tmp_gp[2]) {
                                        aid = 2;
                                    }

                                    acts[col_a++] = aid;

                                    // Copies only the filled part, so acts.length equals the
                                    // number of queued acts.
                                    ga.acts = new int[col_a];
                                    for (int k = 0; k < col_a; k++) {
                                        ga.acts[k] = acts[k];
                                    }
                                }
                            }

                            ip += 10;
                        }

                    } else if (ip == 40) {
                        // Takes the next queued act. acts becomes null after the last one, which
                        // makes ip 25 wait for a tap again.
                        ga.tek_act = ga.acts[ga.pos_acts];
                        ga.pos_acts++;
                        if (ga.pos_acts >= ga.acts.length) {
                            ga.acts = null;
                        }

                        // Act 0 walks to the gap edge on the player's half, and tmp_rns[0] then
                        // runs the jump. Example with width 800 and player width 80: the left edge
                        // spot is 400 - 60 - 80 = 260 and the right one is 460, exactly the 200
                        // the jump covers.
                        if (ga.tek_act == 0) {//walk to
                            int half_scr = Game.width / 2;
                            if (tmp_gp[0].x1 < half_scr) {
                                tmp_float[2] = tmp_float[1];
                                float zn = half_scr - tmp_float[0] / 2 - tmp_gp[0].width;

                                MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], zn, tmp_gp[0].y1);
                                tsk.onStop = tmp_rns[0];
                            } else {
                                // Negative step, for a jump from the right half to the left.
                                tmp_float[2] = -tmp_float[1];
                                float zn = half_scr + tmp_float[0] / 2;
                                MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], zn, tmp_gp[0].y1);
                                tsk.onStop = tmp_rns[0];
                            }
                        }
                        // Acts 1 to 3 pick something up, and the carried index goes into
                        // tmp_int[0].
                        if (ga.tek_act > 0 && ga.tek_act < 4) {
                            Game.GameThing got = tmp_obj[ga.tek_act];

                            // prs is the person for acts 1 and 2 and null for thing 3.
                            Game.BaseObject prs = ga.tek_act == 3 ? null : tmp_gp[ga.tek_act];

                            // For a person, its matching thing is added to the scene at the
                            // person's spot before pickUpThing2 is called with both.
                            if (ga.tek_act < 3) {
                                ga.tek_scene.addGameObject(got);
                                got.SetPositionAbsolut(tmp_gp[ga.tek_act].x1, tmp_gp[ga.tek_act].y1);
                            }

                            // Collision is switched off on what gets carried: the person if there
                            // is one, otherwise the thing.
                            if (prs != null)
                                prs.needCalcCollised = false;
                            else
                                got.needCalcCollised = false;

                            ga0.pickUpThing2(tmp_gp[0], 1, got, prs);
                            tmp_int[0] = ga.tek_act;//in hand!
                        }

                        // Act 4 carries the held item back to its home spot, shifted across the
                        // gap when the player is on the right half. Example: with width 800 and
                        // item 1 on the right, the walk target x is 56 + 400 + 60 = 516.
                        if (ga.tek_act == 4) {//put obj
                            float zn = 0;
                            if (tmp_gp[0].x1 > Game.width / 2) {//side rs
                                zn = Game.width / 2 + tmp_float[0] / 2;
                            }

                            int i = tmp_int[0];
                            MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], ga.pos_x[i] + zn, ga.pos_y[i]);
                            tsk.onStop = tmp_rns[1];
                            // The put-down is chained after the walk and receives the person for
                            // items 1 and 2, or null for thing 3.
                            tsk.nextTask = ga0.putThing2(tmp_gp[0], 1, false, i == 3 ? null : tmp_gp[i]);
                            // The hand index is cleared at once, before the walk ends.
                            tmp_int[0] = 0;
                        }

                        ip += 10;
                    } else if (ip == 50) {
                        //analise next msg
                        if (ga.tek_act == 0 || ga.tek_act == 4) {
                            // After act 0 or act 4 is dispatched, maps slots 0 to 3 (player,
                            // person 1, person 2, thing 3) to a side: 1 left, 2 right, and 0 when
                            // not on the scene or hidden.
                            int objs[] = new int[4];
                            int half_screen = Game.width / 2;
                            for (int i = 0; i < objs.length; i++) {
                                Game.BaseObject bo = (i == 3 ? tmp_obj[i] : tmp_gp[i]);
                                if (bo.scene != null) {
                                    if (bo.visible)
                                        objs[i] = bo.x1 > half_screen ? 2 : 1;//2-right side, 1-left side
                                }
                            }

                            // Null means nobody attacks; the checks below set an attacker in
                            // tmp_gp[9] and its target in tmp_bo[9].
                            tmp_gp[9] = null;

                            // Person 2 and thing 3 on one side without the player: person 2 goes
                            // for thing 3, and the victim index is 3.
                            if (objs[2] == objs[3]) {
                                if (objs[2] != objs[0]) {
                                    tmp_gp[9] = tmp_gp[2];
                                    tmp_bo[9] = tmp_obj[3];
                                    tmp_int[1] = 3;
                                }
                            }

                            // Person 1 and person 2 together without the player. This is checked
                            // second, so it wins when both cases hold.
                            if (objs[1] == objs[2]) {
                                if (objs[1] != objs[0]) {
                                    tmp_gp[9] = tmp_gp[1];
                                    tmp_bo[9] = tmp_gp[2];
                                    tmp_int[1] = 2;
                                }
                            }

                            // An attacker was found, so the fight steps from ip 100 to 120 follow.
                            if (tmp_gp[9] != null) {//start fight
                                ip = 100;
                                return 0;
                            }

                            // Win when both persons and the thing are all on the right half,
                            // wherever the player is.
                            if (objs[1] == 2 && objs[2] == 2 && objs[3] == 2) {//-end!
                                ip = 200;
                                return 0;
                            }
                        }

                        // Back to waiting; any queued acts run first.
                        ip = 25;
                    } else if (ip == 100) {//start fight

                        // Before the attack, the player puts down whatever is in hand slot 1.
                        int tek_obj_nom = tmp_int[0];

                        //put enemys obj
                        if (tmp_gp[0].picman.getThing(1) != null) {
                            tmp_gp[0].mirror = false;

                            // Passes the held person for items 1 and 2, and null for thing 3.
                            ga0.putThing2(tmp_gp[0], 1, true, (tek_obj_nom == 3 || tek_obj_nom == 0) ? null : tmp_gp[tek_obj_nom]);
                        }

                        ip += 5;
                    } else if (ip == 105) {
                        // Everyone turns to the target, and the attacker plays its stand-up
                        // animation.
                        ga.tek_scene.look_all_at(tmp_bo[9]);
                        ga.SetAnimation(tmp_gp[9], PicMan.findAnimation("STAND_UP"), 1);

                        ip += 5;
                    } else if (ip == 110) {
                        // The attacker walks up to its target.
                        ga.WalkTo(tmp_gp[9], tmp_bo[9], 20, 0, true);
                        ip += 10;
                    } else if (ip == 120) {
                        Game.playSound(15, 0, 1);
                        ga.SetAnimation(tmp_gp[9], PicMan.findAnimation("MOUTH"), 6);
                        ga.addMood(tmp_gp[0], -2, true);

                        // Loads bones2.png or bones3.png by victim index and places it where the
                        // victim stood; the next reset step frees it.
                        Bitmap bb[] = Game.pics.getImages(new String[]{"bones" + String.valueOf(tmp_int[1]) + ".png"}, false);
                        tmp_bo[0] = new Game.BaseObject(bb[0]);
                        tmp_bo[0].SetPositionAbsolut(tmp_bo[9].x1, tmp_bo[9].y1);

                        ga.tek_scene.deleteGameObject(tmp_bo[9]);
                        ga.tek_scene.addGameObject(tmp_bo[0]);

                        // Message chosen by victim: q0_str1 when person 2 was taken, q0_str2 for
                        // thing 3.
                        tmp_str[0] = (tmp_int[1] == 2 ? Game.getResStr(R.string.q0_str1) : Game.getResStr(R.string.q0_str2));
                        tmp_bool[0] = false;
                        // Returning 0 here means the next call lands in the final branch and hands
                        // off.
                        ip = 999;
                        return 0;
                    } else if (ip == 200) {
                        // Win: sound 22, mood up by 2, the success message and a true result.
                        Game.playSound(22, 0, 1);
                        ga.addMood(tmp_gp[0], 2, true);
                        tmp_str[0] = Game.getResStr(R.string.quest_ok);
                        tmp_bool[0] = true;
                        ip = 999;
                        return 0;
                    } else {
                        // Reached at ip 999, with tmp_bool[0] and tmp_str[0] already holding the
                        // result.
                        script_mode = SCM_PAUSE_QUEST;//next screen!
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_QUEST_1, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        // Start of quest 1; as in quest 0, the loading branch runs only once.
                        MainActivity.bmd.showBanner();

                        tmp_str[0] = null;
                        if (quest_data_loaded) {
                            ip += 10;
                        } else {
                            tmp_str[0] = Game.getResStr(R.string.q1_str0);
                            // Loads the background, the two pouring images, the filler, the
                            // draining object in its on state and its off state.
                            String imgs[] = new String[]{"fon1f.png", "zthing158_.png", "zthing159_.png",
                                    "zthing0_.png",
                                    "zthing1_.png","zthing2_.png"};//barrirs
                            Bitmap bmps[] = Game.pics.getImages(imgs, false);

                            ga.tek_scene = new Game.Scene(3, 3, 3, 10, bmps[0]);
                            ga.tek_scene.setFloorColor(0xffcccccc);

                            PicMan.Person prs = PicMan.pers[1];
                            tmp_gp[0] = new Game.GamePerson(2, prs, prs.garbs[0], null, null);

                            // The canisters are things 184 and 185. Each keeps its original bitmap
                            // in tmp_bmp[k] as a template and gets a blank bitmap of the same
                            // size, which redraw_kanistr_bmp repaints by fill level.
                            for (int k = 1; k < 3; k++) {
                                tmp_obj[k] = new Game.GameThing(PicMan.things[k + 183]);

                                tmp_bmp[k] = tmp_obj[k].getBmp();

                                tmp_obj[k].setBmp(Bitmap.createBitmap(tmp_bmp[k].getWidth(), tmp_bmp[k].getHeight(), Bitmap.Config.ARGB_8888));
                            }

                            // Filler object with a footprint 20 high. draw_dy raises the drawing
                            // by the bitmap height less half of that footprint; for example, a
                            // bitmap height of 100 gives -90.
                            tmp_bo[2] = new Game.BaseObject(bmps[3]);//emkost
                            tmp_bo[2].have_shadow = true;
                            tmp_bo[2].width = tmp_bo[2].bmp_width;
                            tmp_bo[2].height = 20;
                            tmp_bo[2].draw_dy = -tmp_bo[2].bmp_height + tmp_bo[2].height / 2;

                            tmp_bo[2].SetPositionAbsolut(Game.width * 0.9f, ga.tek_scene.height * 0.8f);
                            ga.tek_scene.addGameObject(tmp_bo[2]);

                            // Draining object with collision off; while it drains, its bitmap
                            // switches between tmp_bmp[5] and tmp_bmp[6].
                            tmp_bo[3] = new Game.BaseObject(bmps[4]);//izmeritel
                            tmp_bo[3].width = tmp_bo[3].bmp_width;
                            tmp_bo[3].height = 20;
                            tmp_bo[3].draw_dy = -tmp_bo[3].bmp_height + tmp_bo[3].height / 2;

                            tmp_bo[3].SetPositionAbsolut(Game.width * 0.7f, ga.tek_scene.height * 0.2f);
                            tmp_bo[3].needCalcCollised = false;
                            ga.tek_scene.addGameObject(tmp_bo[3]);

                            // Display object; redraw_display writes the readings onto its bitmap.
                            tmp_bo[4] = new Game.BaseObject(Game.pics.getImages(new String[]{"zthing3_.png"}, true)[0]);
                            tmp_bo[4].width = tmp_bo[4].bmp_width;
                            tmp_bo[4].height = 40;
                            tmp_bo[4].draw_dy = -tmp_bo[4].bmp_height + tmp_bo[4].height / 2;

                            tmp_bo[4].SetPositionAbsolut(Game.width * 0.2f, ga.tek_scene.height * 0.1f);
                            ga.tek_scene.addGameObject(tmp_bo[4]);

                            // Levels are kept in tmp_int[1] and [2] and capacities in tmp_int[3]
                            // and [4], so canister k's capacity is tmp_int[k + 2].
                            tmp_int[3] = 50;//canister 1 capacity
                            tmp_int[4] = 30;//canister 2 capacity

                            // Images shown in the player's hand while pouring from canister 1 or
                            // 2, picked as tmp_bmp[hand + 2].
                            tmp_bmp[3] = bmps[1];
                            tmp_bmp[4] = bmps[2];

                            tmp_bmp[5] = bmps[4];//barrir vkluchen
                            tmp_bmp[6] = bmps[5];//barrir vikluchen

                            // Spot 0 is for the player; spots 1 and 2 are the canisters' home
                            // places.
                            ga.pos_x[0] = (int) (Game.width * 0.1f);
                            ga.pos_y[0] = (int) (ga.tek_scene.height * 0.6f);

                            ga.pos_x[1] = (int) (Game.width * 0.4f);
                            ga.pos_y[1] = (int) (ga.tek_scene.height * 0.6f);

                            ga.pos_x[2] = (int) (Game.width * 0.65f);
                            ga.pos_y[2] = (int) (ga.tek_scene.height * 0.6f);

                            // Tap handler that skips objects of vid 1. A hit is refused outright,
                            // returning false without checking further objects, when its action
                            // cannot apply.
                            ga.tek_scene.on_touch_run = new Game.OnTouchRun() {
                                public boolean run(int x, int y) {
                                    tmp_bo[1] = null;

                                    Game.BaseObject bo;

                                    int obj_vid_max = 1;

                                    for (int k = ga.tek_scene.col_obj - 1; k >= 0; k--) {
                                        bo = ga.tek_scene.objs[k];

                                        if (bo != null && bo.visible && bo.vid != obj_vid_max) {
                                            if (x >= bo.x1 && x <= bo.x2) {
                                                if (y >= bo.y1 - bo.bmp_height && y <= bo.y2) {//попали в один из предметов

                                                    int hand = tmp_int[0];
                                                    if (bo == tmp_bo[2]) {//емкость
                                                        // The filler is refused with empty hands or a full
                                                        // canister. Example: holding canister 2 at 30 of its
                                                        // capacity 30.
                                                        if (hand == 0 || tmp_int[hand] >= tmp_int[hand + 2]) {
                                                            return false;//не можем подойти
                                                        }
                                                    }

                                                    if (bo == tmp_bo[3]) {//измеритель
                                                        // The draining object is refused with empty hands or
                                                        // an empty canister.
                                                        if (hand == 0 || tmp_int[hand] < 1) {
                                                            return false;//не можем подойти
                                                        }
                                                    }

                                                    // The display likewise needs a non-empty canister in
                                                    // hand.
                                                    if (bo == tmp_bo[4]) {//дисплей
                                                        if (hand == 0 || tmp_int[hand] < 1) {//не можем подойти
                                                            return false;
                                                        }
                                                    }

                                                    tmp_bo[1] = bo;
                                                    ga.wait_user = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // With a canister in hand, missing every object anywhere below
                                    // 90% of the scene height means put it back, and the target
                                    // stays null.
                                    if (ga.wait_user) {
                                        if (y < ga.tek_scene.height * 0.9f) {
                                            if (tmp_int[0] > 0) {//в руке канистра
                                                ga.wait_user = false;
                                            }
                                        }
                                    }

                                    if (!ga.wait_user) {
                                        ga.reset_sleep(false);
                                        Game.playSound(2, 0, 1);
                                        return true;
                                    }

                                    return false;
                                }
                            };

                            // One task shared by pouring, filling and draining; ip 50 installs the
                            // runnable it runs.
                            tmp_tsk[0] = new MainActivity.Task();

                            tmp_rns[0] = new Runnable() {
                                public void run() {
                                    // Pours from the held canister (src) into the other one (dst),
                                    // one unit per tick.
                                    if (tmp_tsk[0].ip == 0) {//начали выливать
                                        Game.playSound(18, 0, 1);

                                        PicMan.ObjThing ot = tmp_gp[0].picman.getThing(1);
                                        // Replaces the held thing's image with that canister's
                                        // pouring image.
                                        ot.setBmp(tmp_bmp[tmp_int[0] + 2]);
                                        tmp_gp[0].picman.need_recalc_canvas = true;
                                        tmp_gp[0].picman.kadrs[3] = 3;
                                        tmp_gp[0].mirror = false;
                                    } else if (tmp_tsk[0].ip > 0) {
                                        int src = tmp_int[0];
                                        int dst = src == 1 ? 2 : 1;
                                        tmp_int[src]-=1;
                                        tmp_int[dst] += 1;
                                        ga1.redraw_kanistr_bmp(tmp_bmp[dst], tmp_obj[dst].getBmp(), tmp_int[dst] * 100 / tmp_int[dst + 2]);
                                        // Stops when the source is empty or the receiver is full,
                                        // then redraws the source and updates both things'
                                        // bitmaps.
                                        if (tmp_int[src] <= 0 || tmp_int[dst] >= tmp_int[dst + 2]) {
                                            Game.stop_all_sounds();

                                            ga1.redraw_kanistr_bmp(tmp_bmp[src], tmp_obj[src].getBmp(), tmp_int[src] * 100 / tmp_int[src + 2]);
                                            tmp_obj[src].obj_thing.setBmp(tmp_obj[src].getBmp());
                                            tmp_obj[dst].obj_thing.setBmp(tmp_obj[dst].getBmp());

                                            tmp_gp[0].picman.need_recalc_canvas = true;
                                            // kadrs[3] returns from 3 to 2 when each of the three
                                            // actions ends.
                                            tmp_gp[0].picman.kadrs[3] = 2;
                                            tmp_tsk[0].Stop(false);
                                        }
                                    }
                                }
                            };

                            // Fill: adds one unit per tick to the held canister until it reaches
                            // capacity. Example: canister 1 takes 50 ticks to go from 0 to 50.
                            tmp_rns[1] = new Runnable() {
                                public void run() {
                                    if (tmp_tsk[0].ip == 0) {//начали наливать
                                        Game.playSound(18, 0, 0.6f);
                                        tmp_gp[0].picman.kadrs[3] = 3;
                                        tmp_gp[0].mirror = false;
                                    } else if (tmp_tsk[0].ip > 0) {
                                        int dst = tmp_int[0];
                                        tmp_int[dst]+=1;
                                        ga1.redraw_kanistr_bmp(tmp_bmp[dst], tmp_obj[dst].obj_thing.getBmp(), tmp_int[dst] * 100 / tmp_int[dst + 2]);
                                        // Rebuilds the player's body each tick so the held
                                        // canister shows its new level.
                                        tmp_gp[0].picman.rebuild_body();
                                        if (tmp_int[dst] >= tmp_int[dst + 2]) {
                                            Game.stop_all_sounds();

                                            tmp_obj[dst].setBmp(tmp_obj[dst].obj_thing.getBmp());
                                            tmp_gp[0].picman.kadrs[3] = 2;
                                            tmp_tsk[0].Stop(false);
                                        }
                                    }
                                }
                            };

                            // Drain: the first tick switches the draining object to its off image.
                            // Once the task step passes 4, it empties the held canister to 0 and
                            // switches the image back.
                            tmp_rns[2] = new Runnable() {
                                public void run() {
                                    if (tmp_tsk[0].ip == 0) {//начали выливать
                                        Game.playSound(18, 0, 1.4f);

                                        PicMan.ObjThing ot = tmp_gp[0].picman.getThing(1);
                                        ot.setBmp(tmp_bmp[tmp_int[0] + 2]);
                                        tmp_bo[3].setBmp(tmp_bmp[6]);//barrir vikluchen!

                                        tmp_gp[0].picman.need_recalc_canvas = true;
                                        tmp_gp[0].picman.kadrs[3] = 3;
                                        tmp_gp[0].mirror = false;
                                    } else if (tmp_tsk[0].ip > 4) {

                                        Game.stop_all_sounds();

                                        tmp_bo[3].setBmp(tmp_bmp[5]);
                                        int dst = tmp_int[0];
                                        tmp_int[dst] = 0;
                                        tmp_obj[dst].obj_thing.setBmp(tmp_obj[dst].getBmp());
                                        ga1.redraw_kanistr_bmp(tmp_bmp[dst], tmp_obj[dst].getBmp(), tmp_int[dst] * 100 / tmp_int[dst + 2]);
                                        tmp_obj[dst].setBmp(tmp_obj[dst].obj_thing.getBmp());

                                        tmp_gp[0].picman.kadrs[3] = 2;
                                        tmp_tsk[0].Stop(false);
                                    }
                                }
                            };

                            quest_data_loaded = true;

                            ip += 10;
                        }
                    } else if (ip == 10) {
                        // Reset step, run on every start or repeat.
                        Game.stop_all_sounds();
                        UI.reset();
                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing()) {
                            Game.miscActionTask.Start();
                        }

                        ga.wait_user = false;
                        ga.acts = null;


                        // The display starts at "0.0kg".
                        ga1.redraw_display(tmp_bo[4].getBmp(), "0.0" + "kg");

                        tmp_int[0] = 0;//in hand!
                        tmp_gp[0].reset();

                        tmp_gp[0].clearHand(0);
                        tmp_gp[0].clearHand(1);
                        ga.setMood(tmp_gp[0], 2);

                        if (tmp_gp[0].scene == null) {
                            ga.tek_scene.addGameObject(tmp_gp[0]);
                        }
                        tmp_gp[0].picman.ResetKadrsToDefs(true);
                        tmp_gp[0].SetPositionAbsolut(0, ga.tek_scene.height / 2);

                        // Both canisters start empty; the loop below puts them at their home spots
                        // and redraws them at 0 percent.
                        tmp_int[1] = 0;//канистра 1 пуста
                        tmp_int[2] = 0;//канистра 2 пуста


                        for (int k = 1; k < 3; k++) {
                            tmp_obj[k].SetPositionAbsolut(ga.pos_x[k], ga.pos_y[k]);
                            if (tmp_obj[k].scene == null) {
                                ga.tek_scene.addGameObject(tmp_obj[k]);
                            }

                            ga1.redraw_kanistr_bmp(tmp_bmp[k], tmp_obj[k].getBmp(), tmp_int[k] * 100 / tmp_int[k + 2]);
                            tmp_obj[k].obj_thing.setBmp(tmp_obj[k].getBmp());
                        }

                        // Sets the draining object back to its on image.
                        tmp_bo[3].setBmp(tmp_bmp[5]);

                        ip += 10;
                    } else if (ip == 20) {
                        ga.WalkAbsolut(tmp_gp[0], ga.pos_x[0], ga.pos_y[0]);
                        ip++;
                    } else if (ip == 21) {
                        if (tmp_str[0] != null) {
                            ga.Say(tmp_gp[0], tmp_str[0]);
                            tmp_str[0] = null;
                        }
                        ip = 30;
                    } else if (ip == 30) {
                        // Between actions the player looks at the filler, and is unmirrored while
                        // holding a canister.
                        tmp_gp[0].look_obj = tmp_bo[2];

                        if (tmp_int[0] > 0) {
                            tmp_gp[0].mirror = false;
                        }

                        // Same wait loop as quest 0: queued acts skip the wait.
                        if (ga.acts == null) {
                            ga.wait_user = true;

                            ga.sleep(5 * 1000);
                        }

                        ip += 10;
                    } else if (ip == 40) {
                        if (ga.wait_user) {
                            ip = 30;
                        } else {
                            ga.reset_sleep(true);

                            if (ga.acts == null) {
                                ga.pos_acts = 0;

                                // A null target comes only from the put-back tap, so act 0 carries
                                // the canister home.
                                if (tmp_bo[1] == null) {
                                    ga.acts = new int[]{0};
                                }

                                // A canister was tapped. With empty hands, pick it up. Pour into
                                // it when the held canister is not empty and the target is not
                                // full. Otherwise put the held one back and pick up the tapped
                                // one.
                                if (tmp_bo[1] == tmp_obj[1] || tmp_bo[1] == tmp_obj[2]) {
                                    int aid = tmp_bo[1] == tmp_obj[1] ? 1 : 2;

                                    if (tmp_int[0] == 0) {
                                        ga.acts = new int[]{aid};
                                    } else if (tmp_int[tmp_int[0]] != 0
                                            && tmp_int[aid] < tmp_int[aid + 2]) {
                                        // Act 3 pours into canister 1 and act 4 into canister 2.
                                        // Example: holding canister 2 and tapping canister 1 gives
                                        // act 3.
                                        ga.acts = new int[]{aid + 2};
                                    } else {
                                        ga.acts = new int[]{0, aid};
                                    }
                                }

                                // Acts 5, 6 and 7 are the filler, the draining object and the
                                // display.
                                if (tmp_bo[1] == tmp_bo[2]) {//емкость
                                    ga.acts = new int[]{5};
                                }

                                if (tmp_bo[1] == tmp_bo[3]) {//измеритель
                                    ga.acts = new int[]{6};
                                }

                                if (tmp_bo[1] == tmp_bo[4]) {//монитор
                                    ga.acts = new int[]{7};
                                }
                            }

                            ip += 10;
                        }

                    } else if (ip == 50) {
                        // Same act queue handling as quest 0.
                        ga.tek_act = ga.acts[ga.pos_acts];
                        ga.pos_acts++;
                        if (ga.pos_acts >= ga.acts.length) {
                            ga.acts = null;
                        }

                        if (ga.tek_act == 0) {//walk to
                            // Act 0 walks to the held canister's home spot and chains the
                            // put-down.
                            ga.WalkAbsolut(tmp_gp[0], ga.pos_x[tmp_int[0]], ga.pos_y[tmp_int[0]]).nextTask = ga.putThing(tmp_gp[0], 1, false, null);
                            tmp_int[0] = 0;//in hand!
                        }

                        //examaning
                        if (ga.tek_act == 1 || ga.tek_act == 2) {
                            // Acts 1 and 2 pick up that canister.
                            ga.pickUpThing(tmp_gp[0], 1, tmp_obj[ga.tek_act]);
                            tmp_int[0] = ga.tek_act;//in hand!
                        }

                        // Walks next to the receiving canister, offset by 100 for canister 1 and
                        // 115 for canister 2, then runs the pour task with TaskDelay 50.
                        if (ga.tek_act == 3 || ga.tek_act == 4) {
                            int i = ga.tek_act == 3 ? 1 : 2;
                            int side_show = i == 1 ? 100 : 115;
                            MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], tmp_obj[i].x1 - side_show, tmp_obj[i].y1);
                            tsk.nextTask = tmp_tsk[0];
                            tmp_tsk[0].run = tmp_rns[0];
                            tmp_tsk[0].TaskDelay(50);
                        }

                        if (ga.tek_act == 5) {//емкость
                            // Walks to 70 left of the filler, then runs the fill task.
                            MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], tmp_bo[2].x1 - 70, tmp_bo[2].y1 + 1);
                            tsk.nextTask = tmp_tsk[0];
                            tmp_tsk[0].run = tmp_rns[1];
                            tmp_tsk[0].TaskDelay(50);
                        }

                        if (ga.tek_act == 6) {
                            //sit down
                            MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0], tmp_bo[3].x1 - 100, tmp_bo[3].y1 + 1);
                            // Walks to the draining object, sits down, then runs the drain task
                            // with the slower TaskDelay 300.
                            tsk.nextTask = ga.SetAnimation(tmp_gp[0], PicMan.findAnimation("SIT_DOWN"), 1, false, false);
                            tsk.nextTask.nextTask = tmp_tsk[0];
                            tmp_tsk[0].run = tmp_rns[2];
                            tmp_tsk[0].TaskDelay(300);

                        }

                        if (ga.tek_act == 7) {//монитор
                            // Walks next to the display, puts the canister down 12 right of its
                            // x1, then counts the reading up at ip 100.
                            MainActivity.Task tsk = ga.WalkAbsolut(tmp_gp[0],
                                    tmp_bo[4].x1 - 1.1f * tmp_gp[0].width, tmp_bo[4].y1 + 1);
                            // Reading in whole units: the level divided by 10 with integer
                            // division, so a level of 40 reads 4.
                            int total = tmp_int[tmp_int[0]] / 10;

                            tmp_int[9] = total;//всего
                            tmp_int[8] = 0;//текущий

                            // The hand is cleared, but the canister's level in tmp_int[1] or [2]
                            // is kept.
                            tmp_int[0] = 0;//in hand!

                            float[] crds = new float[]{tmp_bo[4].x1 + 12, tmp_bo[4].y1};
                            tsk.nextTask = ga.putThing(tmp_gp[0], 1, false, crds);

                            // Skips ip 60 and the wait loop, since the quest ends after the
                            // reading.
                            ip = 100;
                            return 0;
                        }

                        ip += 10;
                    } else if (ip == 60) {
                        // After any other act, go back to waiting.
                        ip = 30;
                    } else if (ip == 100) {
                        // Counts up one unit per pass from 1 to the total, shown as "N.0kg"; a
                        // total of 0 shows 0.
                        if (tmp_int[8] < tmp_int[9]) tmp_int[8] += 1;
                        tmp_str[1] = String.valueOf(tmp_int[8]) + ".0" + "kg";
                        ga1.redraw_display(tmp_bo[4].getBmp(), tmp_str[1]);
                        ga.sleep(200);
                        // Once the count reaches the total, the counter is reset for the blink
                        // phase.
                        if (tmp_int[8] >= tmp_int[9]) {
                            ip += 10;
                            tmp_int[8] = 0;
                        }
                    } else if (ip == 110) {
                        // The result is judged once, on the first blink pass: a reading of exactly
                        // 4 wins.
                        if (tmp_int[8] == 0) {
                            if (tmp_int[9] == 4) {
                                Game.playSound(22, 0, 1);
                                ga.addMood(tmp_gp[0], 2, false);
                                tmp_str[0] = Game.getResStr(R.string.quest_ok);
                                tmp_bool[0] = true;
                            } else {//error
                                Game.playSound(15, 0, 1);
                                ga.addMood(tmp_gp[0], -2, false);
                                tmp_str[0] = Game.getResStr(R.string.q1_str1);
                                tmp_bool[0] = false;
                            }
                        }
                        // The counter runs from 1 to 7. Odd values show the reading and even
                        // values blank it, so the result blinks four times before the hand-off.
                        tmp_int[8] += 1;

                        ga1.redraw_display(tmp_bo[4].getBmp(), tmp_int[8] % 2 == 0 ? null : tmp_str[1]);

                        ga.sleep(300);

                        if (tmp_int[8] >= 7)
                            ip = 999;
                    } else {
                        // Hands off with tmp_bool[0] and tmp_str[0] set at ip 110.
                        script_mode = SCM_PAUSE_QUEST;//next screen!
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_QUEST_2, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        // Quest 2 uses seven places on a platform, with three jumpers on each side
                        // and the middle place free. The board is kept in tmp_int[0] to [6], with
                        // -1 marking the free place.
                        MainActivity.bmd.showBanner();
                        tmp_str[0] = null;
                        if (quest_data_loaded) {
                            ip += 10;
                        } else {
                            tmp_str[0] = Game.getResStr(R.string.q2_str0);
                            Bitmap[] imgs = Game.pics.getImages(new String[]{"fon2.png", "fon2f.png"}, false);

                            ga.tek_scene = new Game.Scene(0, 0, 0, 10, null);
                            ga.tek_scene.setFloorBitmap(imgs[0], true);
                            // Foreground strip drawn over the floor at 52% of the scene height.
                            Game.BaseObject bo = new Game.BaseObject(imgs[1]);
                            bo.width = bo.bmp_width;
                            bo.height = 40;
                            bo.draw_dy = -bo.bmp_height;
                            bo.SetPositionAbsolut(0, ga.tek_scene.height * 0.52f);
                            ga.tek_scene.addGameObject(bo);

                            // Host person in slot 8, who says the intro and reacts to the result.
                            tmp_gp[8] = new Game.GamePerson(0, PicMan.pers[1], PicMan.pers[1].garbs[0], null, null);
                            ga.tek_scene.addGameObject(tmp_gp[8]);

                            ga.pos_x[8] = (int) (Game.width * 0.4f);
                            ga.pos_y[8] = (int) (ga.tek_scene.height * 0.4f);

                            // Jumpers 0 to 2 use pers 70; jumpers 3 to 5 use pers 71 and are
                            // mirrored.
                            PicMan.Person[] prss = new PicMan.Person[]{PicMan.pers[70], PicMan.pers[71]};

                            for (int k = 0; k < 6; k++) {
                                PicMan.Person prs = prss[k > 2 ? 1 : 0];
                                tmp_gp[k] = new Game.GamePerson(0, prs, prs.garbs[0], null, null);
                                tmp_gp[k].mirror = k > 2;
                                tmp_gp[k].have_shadow = false;
                                ga.tek_scene.addGameObject(tmp_gp[k]);
                            }

                            // Each place is a seventh of the screen wide, and dx_ centres a jumper
                            // in it. Example: width 700 and jumper width 60 give places of 100,
                            // dx_ of 20, and pos_x of 20, 120, ... 620.
                            int place_wid = Game.width / 7;
                            int dx_ = (place_wid - tmp_gp[0].width) / 2;
                            for (int k = 0; k < 7; k++) {
                                ga.pos_x[k] = k * place_wid + dx_;
                                ga.pos_y[k] = (int) (ga.tek_scene.height * 0.68f);
                            }


                            ga.tek_scene.on_touch_run = new Game.OnTouchRun() {
                                public boolean run(int x, int y) {
                                    // Only taps from one jumper height above the platform line to
                                    // half a height below it count.
                                    if (y > ga.pos_y[0] +
                                            tmp_gp[0].height / 2 || y < ga.pos_y[0] - tmp_gp[0].height) {
                                        return false;//not on platform
                                    }

                                    // Place index from x; an x at or past seven place widths gives
                                    // 7 and is refused.
                                    int nom_place = x / (Game.width / 7);
                                    if (nom_place < 0 || nom_place > 6) {
                                        return false;//not norm!
                                    }

                                    // Jumpers 0 to 2 move to higher places and 3 to 5 to lower
                                    // ones. The free place holds -1 and so also gets +1, but a tap
                                    // on it is always refused below: with a single free place,
                                    // both places to its right are taken or off the board.
                                    int dir = tmp_int[nom_place] < 3 ? 1 : -1;

                                    int new_nom_place = nom_place + dir;
                                    if (new_nom_place < 0 || new_nom_place > 6) {
                                        return false;//empty place(section)
                                    }

                                    int zn2 = tmp_int[new_nom_place];

                                    // If the next place is taken, jump over it, whichever jumper
                                    // is there, onto the place beyond, which must be free.
                                    if (zn2 != -1) {//if enemy - jump over!
                                        new_nom_place += dir;
                                        if (new_nom_place < 0 || new_nom_place > 6) {
                                            return false;//empty place(section)
                                        }

                                        if (tmp_int[new_nom_place] != -1) {
                                            return false;
                                        }
                                    }

                                    //запускаем прыжок

                                    tmp_int[8] = nom_place;
                                    // Source and target place for ip 30.
                                    tmp_int[9] = new_nom_place;

                                    ga.wait_user = false;

                                    ga.reset_sleep(false);
                                    Game.playSound(2, 0, 1);
                                    return true;
                                }
                            };

                            // Jump task: moves tmp_gp[9] by tmp_int[7] per tick, then snaps it
                            // onto the target place and stops once the task step passes 7.
                            tmp_tsk[0] = new MainActivity.Task();
                            tmp_tsk[0].run = new Runnable() {
                                public void run() {
                                    // The snap absorbs the remainder of the integer step. Example:
                                    // with places of 100, a one-place move steps 12 per tick and
                                    // leaves 4 for the snap.
                                    if (tmp_tsk[0].ip > 7) {
                                        tmp_gp[9].SetPositionAbsolut(ga.pos_x[tmp_int[9]], ga.pos_y[tmp_int[9]]);
                                        tmp_tsk[0].Stop(false);
                                    } else {
                                        tmp_gp[9].addPositionAbsolut(tmp_int[7], 0);
                                    }
                                }
                            };
                            tmp_tsk[0].TaskDelay(50);

                            quest_data_loaded = true;

                            ip += 10;
                        }
                    } else if (ip == 10) {
                        Game.stop_all_sounds();
                        UI.reset();
                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing()) {
                            Game.miscActionTask.Start();
                        }

                        ga.wait_user = false;
                        tmp_gp[8].picman.ResetKadrsToDefs(true);
                        tmp_gp[8].SetPositionAbsolut(ga.pos_x[8], ga.pos_y[8]);
                        // The board resets to {0, 1, 2, -1, 3, 4, 5}: jumper k sits on place k, or
                        // on place k + 1 for k above 2.
                        tmp_int[3] = -1;//free place

                        for (int k = 0; k < 6; k++) {
                            int aid = k > 2 ? 1 : 0;
                            tmp_int[k + aid] = k;

                            tmp_gp[k].picman.ResetKadrsToDefs(true);
                            tmp_gp[k].SetPositionAbsolut(ga.pos_x[k + aid], ga.pos_y[k + aid]);

                            // Eye and pupil frames are picked at random on each reset.
                            tmp_gp[k].picman.setEyeKadr(true, (byte) (rnd.nextInt(5)));
                            tmp_gp[k].picman.setPupilKadr(true, (byte) (rnd.nextInt(4)));
                            tmp_gp[k].mirror = (k > 2);
                        }

                        // The intro is said only after loading, as in the other quests.
                        if (tmp_str[0] != null) {
                            ga.Say(tmp_gp[8], tmp_str[0]);
                            tmp_str[0] = null;
                        }

                        ga.sleep(100);

                        ip += 10;
                    } else if (ip == 20) {
                        // Waits for a tap; the handler clears wait_user and cuts the sleep short.
                        ga.wait_user = true;
                        ga.sleep(5 * 1000);

                        ip += 10;
                    } else if (ip == 30) {
                        if (ga.wait_user) {
                            ip = 20;
                        } else {
                            ga.reset_sleep(true);

                            // The jumper standing on the source place, found by its index on the
                            // board.
                            tmp_gp[9] = tmp_gp[tmp_int[tmp_int[8]]];
                            ga.SetAnimation(tmp_gp[9], PicMan.findAnimation("JUMP_FROG"), 1, true, true);
                            // One eighth of the distance per tick. Example: a two-place jump of
                            // 200 moves 25 per tick.
                            tmp_int[7] = (ga.pos_x[tmp_int[9]] - ga.pos_x[tmp_int[8]]) / 8;

                            tmp_tsk[0].Start();

                            // The board is swapped here, apart from the jump task, so ip 40 checks
                            // the new state.
                            int frog = tmp_int[tmp_int[8]];
                            tmp_int[tmp_int[8]] = tmp_int[tmp_int[9]];
                            tmp_int[tmp_int[9]] = frog;

                            ip += 10;
                        }
                    } else if (ip == 40) {

                        //check win!
                        int col_d = 0, col_w = 0;
                        // col_d counts jumpers on the far side: 0 to 2 on places 4 to 6, and 3 to
                        // 5 on places 0 to 2. col_w counts jumpers with no legal step or jump.
                        for (int k = 0; k < 7; k++) {
                            int frg = tmp_int[k];
                            if (frg >= 0) {
                                if (k < 3 && frg > 2) {
                                    col_d++;
                                }
                                if (k > 3 && frg < 3) {
                                    col_d++;
                                }

                                // A rightward jumper is stuck when the next place is taken or off
                                // the board and so is the place after it. Example: a jumper on
                                // place 6 always counts.
                                if (frg < 3 && (k > 5 || tmp_int[k + 1] != -1)
                                        && (k > 4 || tmp_int[k + 2] != -1)) {//нет хода
                                    col_w++;
                                }

                                if (frg > 2 && (k < 1 || tmp_int[k - 1] != -1)
                                        && (k < 2 || tmp_int[k - 2] != -1)) {//нет хода
                                    col_w++;
                                }
                            }
                        }

                        // Six finished jumpers or six stuck ones end the round. A finished board
                        // also has every jumper stuck, so the result comes from col_d.
                        if (col_d == 6 || col_w == 6) {//все на их местах

                            // Example: the board {3, 4, 5, -1, 0, 1, 2} gives col_d 6 and col_w 6,
                            // a win. Six stuck jumpers with col_d below 6 is a loss.
                            tmp_bool[0] = col_d == 6;

                            ip = 100;
                        } else {
                            ip = 20;
                        }

                    } else if (ip == 100) {
                        // Result step: sound, the host's mood and the message depend on
                        // tmp_bool[0].
                        if (tmp_bool[0]) {
                            Game.playSound(22, 0, 1);
                            ga.addMood(tmp_gp[8], 2, true);
                            tmp_str[0] = Game.getResStr(R.string.quest_ok);
                            ga.sleep(1000);
                        } else {
                            Game.playSound(15, 0, 1);
                            ga.addMood(tmp_gp[8], -2, true);
                            tmp_str[0] = Game.getResStr(R.string.q2_str1);
                            ga.sleep(500);
                        }

                        ip = 999;
                    } else {
                        script_mode = SCM_PAUSE_QUEST;//next screen!
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_QUEST_3, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        // Quest 3 uses a balance and four known weights of 1, 3, 9 and 27 on a
                        // shelf. The other person puts an unknown weight on a pan, and the player
                        // must enter its mass, twice in a row.
                        MainActivity.bmd.showBanner();

                        tmp_str[0] = null;
                        if (quest_data_loaded) {
                            ip += 10;
                        } else {
                            tmp_str[0] = Game.getResStr(R.string.q3_str0);
                            Bitmap[] imgs = Game.pics.getImages(new String[]{"fon3f.jpg", "obj_scales0.png", "obj_scales1.png"}, false);

                            ga.tek_scene = new Game.Scene(0, 0, 0, 10, imgs[0]);
                            ga.tek_scene.setFloorColor(Color.rgb(183, 183, 183));

                            // The scales object is kept in tmp_bo[0] with collision off.
                            Game.Scales scl = new Game.Scales(700, 300, imgs[1], 40, imgs[2], 270);
                            scl.needCalcCollised = false;
                            {
                                scl.width = scl.bmp_width;
                                scl.height = 40;
                                scl.draw_dy = -scl.bmp_height;

                                // Centred horizontally with its base at y 40, and the bitmap drawn
                                // above that base.
                                scl.SetPositionAbsolut((Game.width - scl.bmp_width) / 2, 40);
                            }
                            ga.tek_scene.addGameObject(scl);
                            tmp_bo[0] = scl;

                            tmp_gp[0] = new Game.GamePerson(0, PicMan.pers[1], PicMan.pers[1].garbs[0], null, null);
                            ga.tek_scene.addGameObject(tmp_gp[0]);
                            ga.pos_x[0] = (int) (Game.width * 0.2f);
                            ga.pos_y[0] = (int) (ga.tek_scene.height * 0.4f);

                            // The other person: walk speed 4, home spot at the right edge, and
                            // looking at the player.
                            tmp_gp[9] = new Game.GamePerson(0, PicMan.pers[66], PicMan.pers[66].garbs[0], null, null);
                            tmp_gp[9].speed_walk = 4;//медлительный
                            ga.tek_scene.addGameObject(tmp_gp[9]);
                            ga.pos_x[9] = Game.width - tmp_gp[9].width;
                            ga.pos_y[9] = (int) (ga.tek_scene.height * 0.8f);
                            tmp_gp[9].look_obj = tmp_gp[0];

                            //позиции будущих гирек
                            ga.pos_x[5] = 200;
                            ga.pos_y[5] = (int) (ga.tek_scene.height * 0.4f);

                            ga.pos_x[6] = 600;
                            ga.pos_y[6] = (int) (ga.tek_scene.height * 0.6f);


                            // The shelf spans x 200 to 600 in four cells of 100; cell_h is the
                            // shelf's height.
                            int cell_w = (ga.pos_x[6] - ga.pos_x[5]) / 4;
                            int cell_h = (ga.pos_y[6] - ga.pos_y[5]);

                            int wgs[] = new int[4];
                            {
                                wgs[0] = 1;
                                wgs[1] = 3;
                                wgs[2] = 9;
                                wgs[3] = 27;
                            }

                            // Weight k (things 186 to 189) gets its mass from wgs in udata[2] and
                            // a home spot centred in cell k - 1, 70% of the way down the shelf.
                            // Example: a weight 40 wide in the first cell gets pos_x 200 + 30 =
                            // 230.
                            for (int k = 1; k < 5; k++) {
                                tmp_obj[k] = new Game.GameThing(PicMan.things[k + 185], false);
                                tmp_obj[k].udata[2] = wgs[k - 1];

                                ga.pos_x[k] = ga.pos_x[5] + (k - 1) * cell_w +
                                        (cell_w - tmp_obj[k].bmp_width) / 2;

                                ga.pos_y[k] = (int) (ga.pos_y[5] + cell_h * 0.7f);
                            }

                            // Two unknown weights, both thing 190; their masses are set at each
                            // reset.
                            tmp_obj[5] = new Game.GameThing(PicMan.things[190]);
                            tmp_obj[6] = new Game.GameThing(PicMan.things[190]);


                            // Tap handler that checks the scales first, then the other person.
                            // tmp_int[1] gets the pan side and tmp_int[2] the weight to take off;
                            // both stay -1 when unset.
                            ga.tek_scene.on_touch_run = new Game.OnTouchRun() {
                                public boolean run(int x, int y) {
                                    tmp_bo[1] = null;
                                    tmp_int[1] = -1;//side
                                    tmp_int[2] = -1;//chashka!

                                    for (int g = 0; g < 2; g++) {
                                        Game.BaseObject bo = g == 0 ? tmp_bo[0] : tmp_gp[9];

                                        if (!bo.visible || bo == tmp_gp[0]) {
                                            continue;//playerman
                                        }

                                        if (x >= bo.x1 && x <= bo.x2) {
                                            if (y >= bo.y1 - bo.bmp_height && y <= bo.y2) {//попали в один из предметов
                                                if (bo == tmp_bo[0]) {//весы
                                                    Game.Scales scl = (Game.Scales) bo;

                                                    // Tap position in the scales' own coordinates; vy is
                                                    // measured from the bitmap's top, since the bitmap
                                                    // is drawn bmp_height above y1.
                                                    int vx = (int) (x - bo.x1);
                                                    int vy = (int) (y - bo.y1 + scl.bmp_height);
                                                    int wp = scl.get_polka_all_width();
                                                    int hp = scl.get_polka_all_height();

                                                    //между полками - не попали
                                                    if (vx > wp && vx < scl.bmp_width - wp) {
                                                        // A tap between the pans ends the whole scan, so the
                                                        // other person is not checked.
                                                        break;
                                                    }

                                                    // The right half of the bitmap is pan 1 and the left
                                                    // half pan 0.
                                                    tmp_int[1] = vx > scl.bmp_width / 2 ? 1 : 0;//чашки

                                                    int plk_y = scl.get_polka_y(tmp_int[1]);
                                                    // Taps too far above or below the pan's current y
                                                    // miss.
                                                    if (vy < plk_y - hp || vy > plk_y + hp) {//выше или ниже полок - не вмешиваемся
                                                        break;
                                                    }

                                                    // With empty hands, the tap must land on a known
                                                    // weight lying on that pan. With a weight in hand,
                                                    // tmp_int[2] stays -1, which means put it on this
                                                    // pan.
                                                    if (tmp_int[0] == 0) {//если руки пусты
                                                        int sd_ = tmp_int[1];
                                                        // Makes vx relative to the pan's start: half the
                                                        // isometric offset on the left, and bmp_width - wp
                                                        // on the right.
                                                        vx -= sd_ == 0 ? scl.izometr_polka_dx / 2 : scl.bmp_width - wp;

                                                        // data[sd_][0] is used as the width of one cell, and
                                                        // the index is clamped to 0..3.
                                                        int nom_cell = vx / scl.data[sd_][0];
                                                        if (nom_cell < 0) {
                                                            nom_cell = 0;
                                                        }
                                                        if (nom_cell > 3) {
                                                            nom_cell = 3;
                                                        }
                                                        // On the right pan the index is shifted by
                                                        // objs[1].length - 1 - data[1][1].
                                                        if (sd_ == 1) {//коректируем по правой стороне
                                                            nom_cell += scl.objs[sd_].length - 1 - scl.data[sd_][1];
                                                        }
                                                        // Adds one, so cell 0 maps to objs[sd_][1].
                                                        nom_cell++;

                                                        if (nom_cell >= scl.objs[sd_].length) {//не попали!
                                                            break;
                                                        }

                                                        Game.BaseObject bo2 = scl.objs[sd_][nom_cell];
                                                        if (bo2 == null) {//не попали!
                                                            break;
                                                        }

                                                        // Only the four known weights can be taken back off
                                                        // a pan; an unknown weight gives nom -1 and the tap
                                                        // misses.
                                                        int nom = -1;
                                                        for (int k = 1; k < 5; k++) {
                                                            if (tmp_obj[k] == bo2) {
                                                                nom = k;
                                                                break;
                                                            }
                                                        }

                                                        if (nom < 1) {//нет такой гирьки
                                                            break;
                                                        }

                                                        tmp_int[2] = nom;//гиря
                                                    }
                                                }

                                                // The scan does not stop after a hit, so a tap that
                                                // also lands on the other person makes that person
                                                // the target.
                                                tmp_bo[1] = bo;
                                                ga.wait_user = false;
                                            }
                                        }
                                    }

                                    if (ga.wait_user) {
                                        //если тап в полке
                                        if (x > ga.pos_x[5] && x < ga.pos_x[6] &&
                                                y > ga.pos_y[5] && y < ga.pos_y[6]) {
                                            // Shelf tap: the cell number 1 to 4 comes from x and
                                            // counts only if that weight is on the scene. Example:
                                            // x 350 gives (350 - 200) / 100 + 1 = 2.
                                            int cell_w = (ga.pos_x[6] - ga.pos_x[5]) / 4;
                                            int nom = (x - ga.pos_x[5]) / cell_w + 1;

                                            if (nom > 0 && nom < 5 && tmp_obj[nom].scene != null) {
                                                tmp_bo[1] = tmp_obj[nom];
                                                ga.wait_user = false;
                                            }
                                        }
                                    }

                                    // Holding a weight and hitting nothing means put it back on
                                    // the shelf.
                                    if (tmp_bo[1] == null) {
                                        if (tmp_int[0] > 0) {//положить гирю на место
                                            ga.wait_user = false;
                                        }
                                    }

                                    if (!ga.wait_user) {
                                        ga.reset_sleep(false);
                                        Game.playSound(2, 0, 1);
                                        return true;
                                    }

                                    return false;
                                }
                            };

                            // Scales task, run for whoever is in tmp_gp[8]. The first tick places
                            // or frees a weight; later ticks ease every weight on the pan toward
                            // its udata target, then finish. Its delay is set when act 5 starts
                            // it.
                            tmp_tsk[0] = new MainActivity.Task();
                            tmp_tsk[0].run = new Runnable() {
                                public void run() {

                                    // The pan side and weight index come from the tap handler or
                                    // from the scripted moves at ip 10 and 73.
                                    int side = tmp_int[1];


                                    Game.Scales scl = (Game.Scales) tmp_bo[0];
                                    if (tmp_tsk[0].ip == 0) {//кладем гирю
                                        // Faces the pan, mirrored for pan 0.
                                        tmp_gp[8].mirror = side == 0;
                                        tmp_gp[8].picman.kadrs[3] = 4;
                                        // A held thing of vid 9 also gets frame slot 5 set to 4.
                                        if (tmp_int[2] == -1) {//гиря из руки
                                            if (tmp_gp[8].picman.getThing(1).vid == 9)
                                                tmp_gp[8].picman.kadrs[5] = 4;
                                        }

                                        tmp_gp[8].picman.rebuild_body();

                                        // Putting from the hand: the thing joins the pan, flagged
                                        // when the actor is the other person, and the hand is
                                        // emptied.
                                        if (tmp_int[2] == -1) {
                                            ga3.add_to_scales(scl, side,
                                                    tmp_gp[8].picman.getThing(1).game_thing, (tmp_gp[8] == tmp_gp[9]));
                                            tmp_gp[8].clearHand(1);

                                            Game.playSound(10, 0, 1);

                                            if (tmp_gp[8] == tmp_gp[0])
                                                tmp_int[0] = 0;//hand empty
                                        } else {
                                            // Taking off: sets the weight's target x and y in
                                            // udata[0] and udata[1], mirrored between the two
                                            // pans, for the loop below to drive it to.
                                            Game.GameThing gt = tmp_obj[tmp_int[2]];
                                            gt.udata[0] = side == 0 ?
                                                    scl.get_polka_all_width()
                                                            - scl.izometr_polka_dx - gt.bmp_width : scl.izometr_polka_dx;
                                            gt.udata[1] =

                                                    scl.get_polka_all_height() / 2;
                                        }
                                    }

                                    //перемещяем вещи на нужные места
                                    boolean finish = true;
                                    for (int k = 0; k < scl.objs[side].length; k++) {
                                        Game.BaseObject bo = scl.objs[side][k];
                                        if (bo != null) {
                                            // Each tick covers a third of the remaining gap and
                                            // snaps once that step falls below 1. Example: a gap
                                            // of 30 shrinks to 20, 13.3, 8.9 and so on, and snaps
                                            // once it is under 3.
                                            float dx = (bo.udata[0] - bo.x1) / 3;
                                            float dy = (bo.udata[1] - bo.y1) / 3;

                                            if (Math.abs(dx) < 1) {
                                                bo.x1 = bo.udata[0];
                                                dx = 0;
                                            }

                                            if (Math.abs(dy) < 1) {
                                                bo.y1 = bo.udata[1];
                                                dy = 0;
                                            }

                                            if (dx != 0 || dy != 0) {
                                                bo.x1 += dx;
                                                bo.y1 += dy;
                                                finish = false;
                                            }
                                        }
                                    }

                                    // All weights have settled. A taken-off weight moves into the
                                    // actor's hand and tmp_int[0] records it; then the masses on
                                    // each pan are summed from udata[2] and passed to scl.change.
                                    if (finish) {
                                        if (tmp_int[2] != -1) {//взяли гирю с чашки
                                            Game.GameThing gt = tmp_obj[tmp_int[2]];

                                            ga3.delete_from_scale(scl, side, gt);
                                            tmp_gp[8].setThing(1, gt, false);

                                            Game.playSound(21, 0, 1);

                                            tmp_int[0] = tmp_int[2];//hand have!
                                        }
                                        tmp_gp[8].picman.ResetKadrsToDefs(true);
                                        tmp_tsk[0].Stop(false);

                                        scl.redraw();

                                        // Example: 27 and 1 on pan 0 against an unknown weight of
                                        // 28 on pan 1 give change(28, 28).
                                        int[] m = {0, 0};

                                        for (int s = 0; s < 2; s++) {
                                            Game.BaseObject[] objs = scl.objs[s];

                                            for (int k = 0; k < objs.length; k++) {
                                                if (objs[k] != null) {
                                                    m[s] += objs[k].udata[2];//mass
                                                }
                                            }
                                        }

                                        scl.change(m[0], m[1]);
                                    } else {//двигаем
                                        scl.redraw();
                                    }
                                }
                            };

                            quest_data_loaded = true;

                            ip += 10;
                        }
                    } else if (ip == 10) {
                        Game.stop_all_sounds();
                        UI.reset();
                        Game.miscActionTask.setWait(false);
                        if (!Game.miscActionTask.runing()) {
                            Game.miscActionTask.Start();
                        }

                        ga.wait_user = false;

                        Game.Scales scl = (Game.Scales) tmp_bo[0];
                        // Reset step: empties the scales for a new round.
                        scl.reset();
                        // tmp_int[3] counts correct answers and picks which unknown weight ip 60
                        // asks about.
                        tmp_int[3] = 0;//errors

                        // All four known weights return to their shelf spots and are made visible.
                        for (int k = 1; k < 5; k++) {
                            if (tmp_obj[k].scene == null)
                                ga.tek_scene.addGameObject(tmp_obj[k]);

                            tmp_obj[k].SetPositionAbsolut(ga.pos_x[k], ga.pos_y[k]);
                            tmp_obj[k].visible = true;
                        }

                        tmp_int[0] = 0;//in hand!
                        tmp_gp[0].clearHand(0);
                        tmp_gp[0].clearHand(1);
                        tmp_gp[0].picman.ResetKadrsToDefs(true);
                        tmp_gp[0].SetPositionAbsolut(0, ga.pos_y[0]);


                        tmp_gp[9].clearHand(0);
                        tmp_gp[9].clearHand(1);
                        tmp_gp[9].picman.ResetKadrsToDefs(true);
                        // The other person is reset at its spot, holding the first unknown weight.
                        tmp_gp[9].mirror = true;
                        tmp_gp[9].SetPositionAbsolut(ga.pos_x[9], ga.pos_y[9]);

                        tmp_gp[9].setThing(1, tmp_obj[5], true);//первая гиря

                        int wgs[] = new int[4];
                        {
                            wgs[0] = 1;
                            wgs[1] = 3;
                            wgs[2] = 9;
                            wgs[3] = 27;
                        }

                        // The first unknown mass comes from generate_random_mass over the known
                        // weights.
                        tmp_obj[5].udata[2] = ga3.generate_random_mass(wgs);
                        // Candidates for the second mass are the first mass plus or minus each
                        // known weight. Example: a first mass of 13 gives 14, 16, 22, 40, 12, 10,
                        // 4 and -14.
                        int[] wgs2 = new int[wgs.length * 2];
                        for (int k = 0; k < wgs2.length; k++) {
                            wgs2[k] = tmp_obj[5].udata[2] + (k < 4 ? wgs[k] : -wgs[k - 4]);
                        }

                        tmp_obj[6].udata[2] = ga3.generate_random_mass(wgs2);


                        // The intro is said by the other person.
                        if (tmp_str[0] != null) {
                            ga.Say(tmp_gp[9], tmp_str[0]);
                        }

                        // Scripted opening: the other person, acting as tmp_gp[8], walks to the
                        // scales, puts the first unknown weight on pan 1 and walks back. Jumping
                        // to ip 40 starts this without waiting for a tap.
                        ga.acts = new int[]{5, 6};
                        ga.pos_acts = 0;
                        tmp_int[1] = 1;//side
                        tmp_int[2] = -1;//no things in hand
                        tmp_gp[8] = tmp_gp[9];//GAMER

                        ip = 40;
                    } else if (ip == 20) {
                        // Same wait loop as the other quests; queued acts skip it.
                        if (ga.acts == null) {
                            if (tmp_int[0] != 0) {//если держим вещь
                                tmp_gp[0].mirror = false;
                            }
                            ga.wait_user = true;

                            ga.sleep(5 * 1000);
                        }

                        ip += 10;
                    } else if (ip == 30) {
                        if (ga.wait_user) {
                            ip = 20;
                        } else {
                            ga.reset_sleep(true);

                            if (ga.acts == null) {
                                ga.pos_acts = 0;

                                if (tmp_bo[1] != null) {
                                    int nom = -1;
                                    for (int k = 1; k < 5; k++) {
                                        if (tmp_bo[1] == tmp_obj[k]) {
                                            nom = k;
                                            break;
                                        }
                                    }

                                    // A weight was tapped: pick it up, putting the held one back
                                    // first if needed.
                                    if (nom > -1) {
                                        if (tmp_int[0] == 0) {
                                            ga.acts = new int[]{nom};
                                        } else {
                                            ga.acts = new int[]{0, nom};
                                        }
                                    } else {
                                        if (tmp_bo[1] == tmp_bo[0]) {//walk to chaski
                                            ga.acts = new int[]{5};

                                            // The player becomes the actor for the scales task,
                                            // with side and weight from the tap handler.
                                            tmp_gp[8] = tmp_gp[0];
                                        }

                                        // Tapping the other person starts the answer dialogue.
                                        if (tmp_bo[1] == tmp_gp[9]) {//dog
                                            ga.acts = new int[]{7};
                                        }
                                    }

                                }

                                if (tmp_bo[1] == null) {
                                    ga.acts = new int[]{0};
                                }
                            }

                            ip += 10;
                        }

                    } else if (ip == 40) {
                        ga.tek_act = ga.acts[ga.pos_acts];
                        ga.pos_acts++;

                        if (ga.pos_acts >= ga.acts.length) {
                            ga.acts = null;
                        }

                        // Act 0 returns the held weight to its shelf spot.
                        if (ga.tek_act == 0) {//walk to
                            ga.WalkAbsolut(tmp_gp[0], ga.pos_x[tmp_int[0]], ga.pos_y[tmp_int[0]]).nextTask = ga.putThing(tmp_gp[0], 1, false, null);
                            tmp_int[0] = 0;//in hand!
                        }

                        //examaning
                        if (ga.tek_act > 0 && ga.tek_act < 5) {
                            // Acts 1 to 4 pick that weight up from the shelf.
                            ga.pickUpThing(tmp_gp[0], 1, tmp_obj[ga.tek_act]);
                            tmp_int[0] = ga.tek_act;//in hand!
                        }

                        if (ga.tek_act == 5) {//walk to chaski
                            // The actor walks to the middle of the scales, then the scales task
                            // runs.
                            float x = (tmp_bo[0].x1 + tmp_bo[0].bmp_width / 2) - tmp_gp[8].width / 2;
                            ga.WalkAbsolut(tmp_gp[8], x, tmp_bo[0].y1).nextTask = tmp_tsk[0];

                            tmp_tsk[0].TaskDelay(50);
                        }

                        if (ga.tek_act == 6) {//return to place
                            ga.WalkAbsolut(tmp_gp[9], ga.pos_x[9], ga.pos_y[9]);
                        }

                        // Act 7 walks the player up to the other person and leaves the act loop
                        // for the answer steps.
                        if (ga.tek_act == 7) {//walk to dog
                            ga.WalkAbsolut(tmp_gp[0], tmp_gp[9].x1 - 110, tmp_gp[9].y1);

                            ip = 50;
                            return 0;
                        }

                        ip = 20;
                    } else if (ip == 50) {//наблюдаем сначала
                        // Question text: q3_str0 for the first unknown weight and q3_str1 for the
                        // second.
                        tmp_gp[9].mirror = true;
                        ga.Say(tmp_gp[9], tmp_int[3] == 0 ? Game.getResStr(R.string.q3_str0) : Game.getResStr(R.string.q3_str1));
                        ip += 5;
                    } else if (ip == 55) {
                        //ввод ответа
                        MainActivity.bmd.hideBanner();
                        // Shows the numeric input form with argument 2; the entered number is read
                        // from UI.user_choise.
                        UI.GF_generate_numeric_input(2);
                        show_form(UI.game_form);
                        ip++;
                    } else if (ip == 56) {
                        //текст ответа
                        MainActivity.bmd.showBanner();

                        ga.Say(tmp_gp[0], String.valueOf(UI.user_choise) + "kg");

                        ip = 60;
                    } else if (ip == 60) {
                        String str = "";//сравниваем, если правильно - продолжаем, неправильно - устанавливаем настроение и заканчиваем квест
                        // Round 0 asks about tmp_obj[5] and round 1 about tmp_obj[6].
                        int mass = tmp_obj[tmp_int[3] + 5].udata[2];
                        if (UI.user_choise == mass) {
                            str = Game.getResStr(R.string.q3_str2);

                            // Two correct answers win; a single correct answer moves on to the
                            // second weight.
                            tmp_int[3]++;
                            if (tmp_int[3] > 1) {
                                tmp_bool[0] = true;
                                ip = 100;
                            } else {
                                ip += 10;
                            }
                        } else {
                            // A wrong answer reveals the mass and ends the quest as a loss.
                            // Example: a mass of 13 appends " #p13kg".
                            str = Game.getResStr(R.string.q3_str3) + " #p" + String.valueOf(mass) + "kg";

                            tmp_bool[0] = false;
                            ip = 100;
                        }

                        ga.Say(tmp_gp[9], str);
                    } else if (ip == 70) {
                        //взвешиваем вторую гирю
                        tmp_gp[9].mirror = false;
                        // Steps 70 to 73 turn the other person away, hand it the second unknown
                        // weight with a sound, and turn it back, pausing between each step.
                        ga.sleep(500);
                        ip++;
                    } else if (ip == 71) {
                        tmp_gp[9].setThing(1, tmp_obj[6], true);//вторая гиря
                        Game.playSound(21, 0, 1);
                        ga.sleep(500);
                        ip++;
                    } else if (ip == 72) {
                        tmp_gp[9].mirror = true;
                        ga.sleep(500);
                        ip++;
                    } else if (ip == 73) {
                        //взвесите гирю
                        ga.Say(tmp_gp[9], Game.getResStr(R.string.q3_str4));

                        // Scripted again: the second unknown weight goes on pan 0, opposite the
                        // first.
                        ga.acts = new int[]{5, 6};
                        ga.pos_acts = 0;
                        tmp_int[1] = 0;//side
                        tmp_int[2] = -1;//no things in hand
                        tmp_gp[8] = tmp_gp[9];//GAMER

                        ip = 20;
                    } else if (ip == 100) {
                        // Result step: sound, the player's mood and the message depend on
                        // tmp_bool[0].
                        if (tmp_bool[0]) {
                            Game.playSound(22, 0, 1);
                            ga.addMood(tmp_gp[0], 2, true);
                            tmp_str[0] = Game.getResStr(R.string.quest_ok);
                            ga.sleep(1000);
                        } else {
                            Game.playSound(15, 0, 1);
                            ga.addMood(tmp_gp[0], -2, true);
                            tmp_str[0] = Game.getResStr(R.string.q3_str5);
                            ga.sleep(500);
                        }

                        ip = 999;
                    } else {
                        script_mode = SCM_PAUSE_QUEST;//next screen!
                        return -1;
                    }

                    return 0;
                }
            }),
            new Script(SCM_STOP_GAME, new intRunnable() {
                public int run() {
                    if (ip == 0) {
                        // Teardown, reached from the pause screen for both the menu choice and the
                        // next-quest choice.
                        MainActivity.bmd.hideBanner();
                        // The full-screen show and its pause run only when isFullScreenLoaded
                        // reports true.
                        if (MainActivity.bmd.isFullScreenLoaded()) {
                            MainActivity.bmd.showFullScreen();
                            ga.sleep(300);
                        }
                        // The next quest start runs its loading branch again.
                        quest_data_loaded = false;

                        // Frees and nulls every scratch person, thing, task and object, and
                        // recycles the scratch bitmaps. tmp_int, tmp_float and tmp_bool are left
                        // as they are.
                        for(int k=0;k<tmp_gp.length;k++){
                            if(tmp_gp[k]!=null){
                                tmp_gp[k].free();
                                tmp_gp[k] = null;
                            }
                        }

                        for(int k=0;k<tmp_obj.length;k++){
                            if(tmp_obj[k]!=null){
                                tmp_obj[k].free();
                                tmp_obj[k] = null;
                            }
                        }

                        for(int k=0;k<tmp_rns.length;k++){
                            tmp_rns[k] = null;
                        }

                        // Tasks that are still running are stopped with Stop(true), unlike the
                        // Stop(false) used elsewhere.
                        for(int k=0;k<tmp_tsk.length;k++){
                            if(tmp_tsk[k]!=null){
                                if(tmp_tsk[k].runing()){
                                    tmp_tsk[k].Stop(true);
                                }

                                tmp_tsk[k] = null;
                            }
                        }

                        for(int k=0;k<tmp_bo.length;k++){
                            if(tmp_bo[k]!=null){
                                tmp_bo[k].free();
                                tmp_bo[k]=null;
                            }
                        }

                        for(int k=0;k<tmp_str.length;k++){
                            tmp_str[k] = null;
                        }

                        for (int k = 0; k < tmp_bmp.length; k++) {
                            if (tmp_bmp[k] != null) {
                                Game.recicleBmp(tmp_bmp[k]);
                                tmp_bmp[k] = null;
                            }
                        }

                        // ga.tek_scene keeps its reference after free(); the menu and quest
                        // loading steps assign a new scene.
                        if(ga.tek_scene!=null){
                            ga.tek_scene.free();
                        }
                        Game.tmp_paint.reset();
                        if(Game.sound_pool!=null){
                            Game.stop_all_sounds();
                        }
                        // Stops the misc task; each quest's reset step starts it again.
                        if(Game.miscActionTask.runing()){
                            Game.miscActionTask.Stop(false);
                        }
                        UI.reset();

                        ip += 10;
                    } else {//mean quests data unloaded!
                        // Passes the mode stored in tmp_int[0] by the pause screen, SCM_MAIN_MENU
                        // or the next quest's mode, to MainActivity.reset_all_tasks; script_mode
                        // stays SCM_STOP_GAME.
                        MainActivity.reset_all_tasks = tmp_int[0];
                        return -1;
                    }

                    return 0;
                }
            })
    };

    /**
     * Linear search of scs by vid; returns null when no script has that id, as for SCM_INIT or -1.
     */
    public static Script getScript(int vid) {
        for (int k = 0; k < scs.length; k++) {
            if (vid == scs[k].vid) {
                return scs[k];
            }
        }

        return null;
    }

    /**
     * One step of a script: 0 means call again and -1 means finished. The scripts return no other
     * values.
     */
    public interface intRunnable {
        int run();
    }

    /**
     * Pairs a mode id with its step function; both package-private fields are set only in the
     * constructor.
     */
    static class Script {
        int vid;
        intRunnable run;

        public Script(int vid, intRunnable run) {
            this.vid = vid;
            this.run = run;
        }
    }

    /**
     * Puts the form in wait mode and starts it only when it is not already running, so repeated
     * calls do not start it twice, then shows its bitmap.
     */
    private static void show_form(UIForm frm) {

        frm.setWait(true);

        if (!frm.runing())
            frm.Start();

        UI.showBmp(frm, true);
    }

}

package com.zenrivan.testquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The host's part of a run: builds MainActivity on a screen of the given qualifiers, hands the
 * game its drawing surface, keeps the main looper running while the game plays, and passes on a
 * user's taps, back key and dialog answers.
 */
public class GameHost {
    public static final String LANDSCAPE = "w800dp-h450dp-land";
    public static final String NARROW = "w320dp-h470dp-port";
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final GameSurfaceShadow.Holder holder;

    public GameHost(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        holder = (GameSurfaceShadow.Holder) MainActivity.MSV.getHolder();
        for (SurfaceHolder.Callback cb : holder.callbacks) cb.surfaceCreated(holder);
    }

    /** The game's saved settings, as MainActivity.getPreferences opens them. */
    public static android.content.SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    /** Before the start: quests 1 to n saved as open, as passing each one before would leave them. */
    public static void openQuests(int n) {
        android.content.SharedPreferences.Editor ed = settings().edit();
        for (int i = 1; i < n; i++) ed.putBoolean(Game.SAVE_KEY_QUEST + i, true);
        ed.commit();
    }

    /** Counts the full-screen ads shown from now on; a closed one loads again, as Bomda's own listener does. */
    public static int[] countFullScreenAds() {
        final int[] shown = {0};
        Bomda.adView2.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
                Bomda.adView2.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        });
        return shown;
    }

    /** How many pixels of the colour lie inside the view on screen, its border left out. */
    public int pixels(UIForm.UIView v, int colour) {
        return pixels(v, c -> c == colour);
    }

    public int pixels(UIForm.UIView v, java.util.function.IntPredicate colour) {
        Bitmap f = frame();
        int n = 0;
        for (int x = v.x + 8; x < v.x + v.width - 8; x++)
            for (int y = UI.bmp_y + v.y + 8; y < UI.bmp_y + v.y + v.height - 8; y++)
                if (colour.test(f.getPixel(x, y))) n++;
        return n;
    }

    /** Keeps the main looper running for ms milliseconds. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the game until the condition holds; fails after ms milliseconds. */
    public void until(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the game did not get there in " + ms + " ms");
            run(20);
        }
    }

    public void tap(int x, int y) {
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MainActivity.MSV.onTouchEvent(e);
        e.recycle();
    }

    /** Taps button i of the form on screen once the form has slid in. */
    public void tapButton(int i) {
        until(() -> UI.bmp_state == 2, 10000);
        UIForm.UIButton b = UI.btns[i];
        tap(b.x + b.width / 2, UI.bmp_y + b.y + b.height / 2);
    }

    /** Types on the keyboard form on screen, one key press at a time. */
    public void type(String text, String keys) {
        for (char c : text.toCharArray()) {
            tapButton(keys.indexOf(c));
            run(150);
        }
    }

    /** Once the quest waits for the user, taps at (x, y) and waits until the tap is taken. */
    public void userTap(int x, int y) {
        until(() -> Game.GameAPI.wait_user, 60000);
        tap(x, y);
        until(() -> !Game.GameAPI.wait_user, 5000);
    }

    /** The form's title (its label), or null. */
    public String title() {
        for (int i = 0; i < UI.game_form.col_views; i++) {
            UIForm.UIView v = UI.game_form.views[i];
            if (v instanceof UIForm.UILabel && v.visible) return v.getStr(0);
        }
        return null;
    }

    /** Starts quest n (1..4) from the main menu. */
    public void startQuest(int n) {
        until(() -> ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU, 10000);
        tapButton(0);
        until(() -> ScriptManager.script_mode == ScriptManager.SCM_MENU_LEVELS && UI.btns[n - 1].visible, 10000);
        tapButton(n - 1);
        until(() -> ScriptManager.script_mode == ScriptManager.get_scm_quest_from_nom(n - 1) && ScriptManager.ip >= 10, 10000);
    }

    /** A quest's own slot: ScriptManager's private tmp_gp, tmp_obj, tmp_bo and the like. */
    @SuppressWarnings("unchecked")
    public static <T> T slot(String name) {
        try {
            java.lang.reflect.Field f = ScriptManager.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the main menu's form on screen (the script waits at its step 20). */
    public void untilMainMenu(long ms) {
        until(() -> ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU && ScriptManager.ip == 20
                && UI.bmp_state == 2, ms);
    }

    /** Waits for the end-of-quest form. */
    public void untilEndForm() {
        until(() -> ScriptManager.script_mode == ScriptManager.SCM_PAUSE_QUEST && UI.bmp_state == 2, 60000);
    }

    public void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Answers the dialog on screen; false when there is none. */
    public boolean answer(boolean yes) {
        long end = System.currentTimeMillis() + 3000;
        while (!showing() && System.currentTimeMillis() < end) run(20);
        if (!showing()) return false;
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static boolean showing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    public Bitmap frame() {
        return holder.frame();
    }

    public void save(String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        for (SurfaceHolder.Callback cb : holder.callbacks) cb.surfaceDestroyed(holder);
        activity.finish();
    }
}

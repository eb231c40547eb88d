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

    public void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Answers the dialog on screen; false when there is none. */
    public boolean answer(boolean yes) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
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

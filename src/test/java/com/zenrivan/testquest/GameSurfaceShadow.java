/*
 * Robolectric shadow for SurfaceView whose getHolder returns a Holder that draws into one bitmap
 * sized to the display. Each unlockCanvasAndPost copies that bitmap into frame and bumps a
 * counter. A test can therefore read the last finished frame while the game keeps drawing into the
 * back bitmap. Callbacks are only stored here; GameHost calls surfaceCreated and surfaceDestroyed
 * on them itself.
 */
package com.zenrivan.testquest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's drawing surface, which Robolectric lacks: a holder whose canvas draws on a
 * display-sized bitmap. Each posted frame is kept as a copy for the host to look at.
 */
@Implements(SurfaceView.class)
public class GameSurfaceShadow extends ShadowSurfaceView {
    /**
     * One holder per shadowed view, so every getHolder call on that view returns the same
     * callbacks and bitmaps.
     */
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder implements SurfaceHolder {
        /**
         * Package-visible so GameHost can walk the list and call each registered callback.
         */
        final List<Callback> callbacks = new ArrayList<>();
        /**
         * The game draws on back; frame is the read-only copy made at the last post.
         */
        private Bitmap back, frame;
        private int frames;

        /**
         * Synchronized with the posting step, so a reader gets a whole frame reference. It stays
         * null until the first post.
         */
        public synchronized Bitmap frame() {
            return frame;
        }

        public synchronized int frames() {
            return frames;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Created lazily on the first lock, using the display's pixel width and height. The
            // dirty rectangle is ignored, and a canvas on the whole bitmap is handed out each
            // time.
            if (back == null) {
                DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                back = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(back);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The copy is taken outside the lock, so the costly step does not block readers. Only
            // the swap and the count are synchronized.
            Bitmap copy = back.copy(Bitmap.Config.ARGB_8888, false);
            synchronized (this) {
                frame = copy;
                frames++;
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // Returns an empty rect before the first lock, since the size is known only once back
            // exists.
            return back == null ? new Rect() : new Rect(0, 0, back.getWidth(), back.getHeight());
        }

        @Override
        public Surface getSurface() {
            // No real Surface exists, so callers get null.
            return null;
        }
    }
}

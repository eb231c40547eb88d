/*
 * Forms hold up to 40 views, each drawn into one canvas that setBmp wraps, so setBmp must come
 * before the first Draw or setWait(true). A tap goes from onTouch, which hit-tests the views from
 * the topmost down and marks the hit view as pressed, to touch_task, which polls every 10 ms until
 * the view's delay has passed and then releases it and runs onClick1. Every form and view shares
 * the static paint and tmp_rect. UIView.Draw sets tmp_rect to the view's rectangle on the canvas,
 * and drawBody and drawText read it in that same call, so those two only work when called from
 * Draw.
 */
package com.zenrivan.testquest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A form of buttons, labels and an input box, drawn into its bitmap (UI.bmp_ui). It runs as a
 * task of vid 5 while it is shown, so Game.OnTouch finds it with getFirstTasks(5). Taps come while
 * the tasks are blocked: onTouch only runs onClick0 and marks the press, and touch_task runs
 * onClick1 once the view's click_anim_delay has passed.
 */
public class UIForm extends MainActivity.Task {
    /**
     * Shared by every form and view, so each drawing step sets the colour, size, style or alpha it
     * needs and must not count on earlier values.
     */
    private static final Paint paint = new Paint();
    private static final RectF tmp_rect = new RectF();
    private static final Rect tmp_src = new Rect();

    /**
     * Call once before drawing; the typeface is whatever Game.main_font holds at that moment.
     */
    public static void Init() {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Game.main_font);
    }

    public static float getTextWidth(String str, Paint p) {
        return p.measureText(str);
    }

    /**
     * Fills the rectangle with fillColor, then strokes its border with borderColor at the paint's
     * stroke width.
     */
    public static void drawRoundRect(Canvas canv, Paint p, RectF rect, int borderColor, int fillColor) {
        // The corner radius is a fifth of the shorter side: a 100 by 40 rectangle gets corners of
        // radius 8.
        float r = Math.min(rect.width(), rect.height()) / 5;
        p.setStyle(Paint.Style.FILL);
        p.setColor(fillColor);
        canv.drawRoundRect(rect, r, r, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(borderColor);
        canv.drawRoundRect(rect, r, r, p);
        // The paint is left in FILL: UIEdit.drawText draws its text without setting a style and
        // relies on this.
        p.setStyle(Paint.Style.FILL);
    }

    /**
     * Capacity is 40: addView writes into the next slot without checking the count.
     */
    public UIView[] views = new UIView[40];
    public int col_views = 0;
    public int x, y, width, height;
    /** 0 for menus, drawn straight over the scene; 1 for keyboards, on a panel. */
    public int draw_style = 0;
    private Canvas canvas;
    /**
     * The view held down between onTouch and its release in touch_task; while it is set, onTouch
     * turns every new tap away.
     */
    private UIView pressed = null;
    private long press_time;

    /**
     * Runs at the 10 ms delay onTouch gives it, and sets its delay to -1 once there is no press,
     * or once the press is finished.
     */
    public final MainActivity.Task touch_task = new MainActivity.Task(-1, new Runnable() {
        public void run() {
            if (pressed == null) {
                touch_task.TaskDelay(-1);
            } else if (System.currentTimeMillis() - press_time >= pressed.click_anim_delay) {
                UIView view = pressed;
                // pressed is cleared before onClick1 and Draw, so the view redraws in its released
                // look and the callback can take a new tap. With click_anim_delay at 200, onClick1
                // runs on the first tick at least 200 ms after the press, about the twentieth
                // tick.
                pressed = null;
                touch_task.TaskDelay(-1);
                if (view.onClick1 != null) view.onClick1.run(view);
                view.Draw(x, y);
            }
        }
    });

    public UIForm() {
        super();
        vid = 5;
        touch_task.setWait(false);
    }

    public void setBmp(Bitmap bmp) {
        canvas = new Canvas(bmp);
    }

    public void addView(UIView view) {
        views[col_views] = view;
        col_views++;
        view.form = this;
    }

    public void setSize(int x_, int y_, int w, int h) {
        x = x_;
        y = y_;
        width = w;
        height = h;
    }

    /** The form is about to be shown when it starts waiting: it draws itself then. */
    @Override
    public void setWait(boolean wait_) {
        if (wait_) Draw();
        super.setWait(wait_);
    }

    @Override
    public void Start() {
        // A press left from an earlier showing would otherwise make onTouch reject every tap and
        // draw that view as pressed.
        pressed = null;
        super.Start();
        touch_task.Start();
    }

    @Override
    public void Stop(boolean force) {
        if (touch_task.runing()) touch_task.Stop(force);
        super.Stop(force);
    }

    public void Draw() {
        // Clears the whole bitmap, not only the form's rectangle.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        if (draw_style == 1) {
            paint.setColor(Color.argb(200, 40, 40, 60));
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        // Views are drawn in the order they were added, so later ones lie on top; onTouch walks
        // backwards to match.
        for (int i = 0; i < col_views; i++) views[i].Draw(x, y);
    }

    public boolean contains(int tx, int ty) {
        return tx >= x && tx < x + width && ty >= y && ty < y + height;
    }

    /** Coordinates relative to the form. Returns true when a view took the tap. */
    public boolean onTouch(int tx, int ty) {
        // Turning taps away while a press is pending means each press runs onClick1 at most once.
        if (pressed != null) return false;
        for (int i = col_views - 1; i >= 0; i--) {
            UIView v = views[i];
            // Hidden or disabled views let a tap fall through to the views beneath them.
            if (v.visible && v.enabled && tx >= v.x && tx < v.x + v.width && ty >= v.y && ty < v.y + v.height) {
                pressed = v;
                press_time = System.currentTimeMillis();
                v.Draw(x, y);
                if (v.onClick0 != null) v.onClick0.run(v);
                // Starts the polling that ends in touch_task.
                touch_task.TaskDelay(10);
                return true;
            }
        }
        return false;
    }

    /** Slides the form out and lets the waiting script go on. */
    public void hide(boolean snd) {
        UI.hideBmp(this, snd);
        setWait(false);
    }

    public interface EventRunnable {
        void run(UIView view);
    }

    public static class UIView {
        public int tag;
        public UIForm form;
        public boolean visible = true, enabled = true;
        public int x, y, width, height;
        public int color = Color.TRANSPARENT, border_color = Color.TRANSPARENT;
        public int enabl_text_color = Color.BLACK, disabl_text_color = Color.LTGRAY;
        public boolean text_shodow = false;
        public EventRunnable onClick0, onClick1;
        public int click_anim_delay = 200;
        protected float text_size = 20;
        protected String[] strs = new String[0];

        public void setSize(int x_, int y_, int w, int h) {
            x = x_;
            y = y_;
            width = w;
            height = h;
        }

        public void setTextSize(float ts) {
            text_size = ts;
        }

        public void setText(String[] lines) {
            strs = lines;
        }

        public String getStr(int i) {
            return strs[i];
        }

        protected boolean isPressed() {
            return form != null && form.pressed == this;
        }

        /** Draws the view at its place in the form whose top left is (fx, fy). */
        public void Draw(int fx, int fy) {
            if (!visible || form == null) return;
            Canvas canv = form.canvas;
            // The rectangle is in canvas coordinates: with the form at (10, 20) and a 50 by 30
            // view at (5, 5), it is 15, 25, 65, 55.
            tmp_rect.set(fx + x, fy + y, fx + x + width, fy + y + height);
            canv.save();
            canv.clipRect(tmp_rect);
            // The clip limits the clear, and the panel fill, to this view. restore comes before
            // the body is drawn, so the body and text are not clipped.
            canv.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            if (form.draw_style == 1) {
                paint.setColor(Color.argb(200, 40, 40, 60));
                canv.drawRect(tmp_rect, paint);
            }
            canv.restore();
            drawBody(canv);
            drawText(canv);
        }

        protected void drawBody(Canvas canv) {
            // With both the fill and the border fully transparent, no body is drawn.
            if (color == Color.TRANSPARENT && border_color == Color.TRANSPARENT) return;
            // The border grows with the view: a height of 90 gives a stroke of 3, and anything
            // below 60 gives the minimum of 2.
            paint.setStrokeWidth(Math.max(2, height / 30));
            // The inset keeps the stroke inside the view's rectangle; it is undone afterwards so
            // drawText centres on the full rectangle.
            tmp_rect.inset(2, 2);
            // A pressed view's fill is 60 darker on each channel.
            int fill = isPressed() ? PicMan.GetDarkerColor(color, 60) : color;
            drawRoundRect(form.canvas, paint, tmp_rect, border_color, fill);
            tmp_rect.inset(-2, -2);
        }

        protected void drawText(Canvas canv) {
            int lines = 0;
            for (String s : strs) if (s != null) lines++;
            if (lines == 0) return;
            paint.setTextSize(text_size);
            paint.setStyle(Paint.Style.FILL);
            // a line wider than the view makes the text smaller
            float max_w = 0;
            for (String s : strs) if (s != null) max_w = Math.max(max_w, getTextWidth(s, paint));
            // For a 200-wide view whose longest line measures 250 at size 20, the size becomes 20
            // * 190 / 250 = 15.2.
            if (max_w > width * 0.95f) paint.setTextSize(text_size * width * 0.95f / max_w);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float line_h = fm.descent - fm.ascent;
            // Centres the block of lines vertically. Subtracting the ascent, which is negative,
            // moves from the block's top down to the first baseline.
            float ty = tmp_rect.centerY() - line_h * lines / 2 - fm.ascent;
            for (String s : strs) {
                if (s == null) continue;
                float tx = tmp_rect.centerX() - getTextWidth(s, paint) / 2;
                if (text_shodow) {
                    paint.setColor(Color.BLACK);
                    canv.drawText(s, tx + 2, ty + 2, paint);
                }
                paint.setColor(enabled ? enabl_text_color : disabl_text_color);
                canv.drawText(s, tx, ty, paint);
                ty += line_h;
            }
        }
    }

    public static class UIButton extends UIView {
        private Bitmap bmp;
        private boolean stretch;

        /** A button with a picture shows it in its frame, kept to its shape unless stretched. */
        public void setBmp(Bitmap b, boolean recycle_old, boolean stretch_) {
            clearBmp(recycle_old);
            bmp = b;
            stretch = stretch_;
        }

        public void clearBmp(boolean recycle) {
            if (recycle) Game.recicleBmp(bmp);
            bmp = null;
        }

        @Override
        protected void drawBody(Canvas canv) {
            super.drawBody(canv);
            if (bmp == null) return;
            tmp_src.set(0, 0, bmp.getWidth(), bmp.getHeight());
            // A copy, so shrinking or shifting it leaves tmp_rect intact for drawText.
            RectF dst = new RectF(tmp_rect);
            if (!stretch) {
                // The smaller scale fits the picture inside the view: a 100 by 50 picture in an 80
                // by 80 view gets k = 0.8 and is drawn 80 by 40, centred.
                float k = Math.min(dst.width() / bmp.getWidth(), dst.height() / bmp.getHeight());
                float w = bmp.getWidth() * k, h = bmp.getHeight() * k;
                dst.set(dst.centerX() - w / 2, dst.centerY() - h / 2, dst.centerX() + w / 2, dst.centerY() + h / 2);
            }
            if (isPressed()) dst.offset(2, 2);
            // A disabled button's picture is drawn at alpha 160; the alpha is set back because the
            // paint is shared.
            paint.setAlpha(enabled ? 255 : 160);
            canv.drawBitmap(bmp, tmp_src, dst, paint);
            paint.setAlpha(255);
        }
    }

    public static class UILabel extends UIView {
        public UILabel(int x_, int y_, int w, int h) {
            setSize(x_, y_, w, h);
        }
    }

    public static class UIEdit extends UIView {
        public int max_length;
        public boolean cursor_visible = false;

        public UIEdit(int x_, int y_, int w, int h) {
            setSize(x_, y_, w, h);
            color = Color.WHITE;
            border_color = Color.BLACK;
        }

        public void add(String str) {
            // strs starts as an empty array, so setText must give at least one slot before add,
            // del or Draw is used; a null line counts as empty.
            String s = strs[0] == null ? "" : strs[0];
            // The addition is all or nothing: with max_length 4, "abc" plus "de" is refused, not
            // cut to fit.
            if (s.length() + str.length() > max_length) return;
            strs[0] = s + str;
            // Uses form, so the view must have been added to a form first.
            Draw(form.x, form.y);
        }

        public void del() {
            String s = strs[0];
            // Deleting from an empty field does nothing.
            if (s == null || s.length() == 0) return;
            strs[0] = s.substring(0, s.length() - 1);
            Draw(form.x, form.y);
        }

        @Override
        protected void drawText(Canvas canv) {
            String s = strs[0] == null ? "" : strs[0];
            paint.setTextSize(text_size);
            paint.setColor(enabled ? enabl_text_color : disabl_text_color);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The left padding is a fifth of the field's height.
            float tx = tmp_rect.left + height * 0.2f;
            // Puts the middle of the glyphs on the middle of the field.
            float ty = tmp_rect.centerY() - (fm.ascent + fm.descent) / 2;
            canv.drawText(s, tx, ty, paint);
            if (cursor_visible) {
                // The cursor is drawn 2 px after the end of the text and spans from the font's
                // ascent to its descent.
                float cx = tx + getTextWidth(s, paint) + 2;
                paint.setStrokeWidth(Math.max(2, text_size / 15));
                canv.drawLine(cx, ty + fm.ascent, cx, ty + fm.descent, paint);
            }
        }
    }
}

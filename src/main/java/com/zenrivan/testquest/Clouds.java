package com.zenrivan.testquest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Clouds {
    private static final int BASE_BORDER = 2;
    private static final int BASE_MAX_WIDTH = 200;
    private static final int BASE_MAX_HEIGHT = 100;
    private static final int BASE_FONT_SIZE = 26;
    private static float scal_x, scal_y;
    private static final int[] max_width = new int[2];
    private static final int[] max_height = new int[2];
    private static final int[] border = new int[2];
    private static final int[] font_size = new int[2];
    private static final Paint tmp_paint = new Paint();
    private static final int MAX_ROWS = 3;
    private static final float ON_TOP_SCALE = 1.4f;

    public static final MainActivity.Task move_cloud_task = new MainActivity.Task(50, new Runnable() {
        @Override
        public void run() {
            int dx, dy;
            boolean run = false;
            for (int i = 0; i < col_clds; i++) {
                Cloud cld = clds[i];
                if (cld.runing()) {
                    int nx = cld.dx[cld.m_pos][cld.p_pos];
                    int ny = cld.dy[cld.p_pos];
                    if (cld.tek_x != nx || cld.tek_y != ny) {
                        run = true;
                        int z_x, z_y;
                        dx = nx - cld.tek_x;
                        dy = ny - cld.tek_y;
                        if (dx < 0)
                            z_x = -1;
                        else
                            z_x = 1;
                        if (dy < 0)
                            z_y = -1;
                        else
                            z_y = 1;
                        if (Math.abs(dx) < cld.min_sp)
                            cld.tek_x = nx;
                        else {
                            dx /= 10;
                            if (Math.abs(dx) < cld.min_sp)
                                dx = z_x * cld.min_sp;
                            cld.tek_x += dx;
                        }
                        if (Math.abs(dy) < cld.min_sp)
                            cld.tek_y = ny;
                        else {
                            dy /= 10;
                            if (Math.abs(dy) < cld.min_sp)
                                dy = z_y * cld.min_sp;
                            cld.tek_y += dy;
                        }
                    }
                }
            }
            if (run == false)
                move_cloud_task.Stop(false);
        }
    });

    public static boolean need_move_cloud_task_start = false;

    public static void InitClouds() {
        tmp_paint.setAntiAlias(true);
        scal_x = MainActivity.x_scal;
        scal_y = MainActivity.y_scal;
        max_width[0] = (int) (scal_x * BASE_MAX_WIDTH);
        max_height[0] = (int) (scal_y * BASE_MAX_HEIGHT);
        border[0] = (int) (scal_x * BASE_BORDER);
        if (border[0] < 1)
            border[0] = 1;
        font_size[0] = (int) (scal_x * BASE_FONT_SIZE);
        max_width[1] = (int) (max_width[0] * ON_TOP_SCALE);
        max_height[1] = (int) (max_height[0] * ON_TOP_SCALE);
        border[1] = (int) (border[0] * ON_TOP_SCALE);
        if (border[1] < BASE_BORDER)
            border[1] = BASE_BORDER;
        font_size[1] = (int) (font_size[0] * ON_TOP_SCALE);
    }

    static class Cloud extends MainActivity.Task {
        int vid;
        private char[] chrs;
        private RectF rect;
        private boolean status_draw_score;
        int padding;
        int col_s;
        int cl_offset;
        final Bitmap bmp = Bitmap.createBitmap(max_width[1], max_height[1], Bitmap.Config.ARGB_8888);
        final Canvas canv = new Canvas(bmp);
        int max_col_rows;
        int[] col_rows;
        float[] coords_x;
        int[] coords_y;
        int scroll_y;
        private int last_cloud_split;
        private Paint font_paint = new Paint();
        int min_sp;
        int tek_x, tek_y;
        int[][] dx = new int[2][3];
        int[] dy = new int[3];
        int m_pos, p_pos;
        int width, height;
        int v_width, v_height;
        int tek_cloud;
        int[] km = new int[2];
        int after_delay;
        boolean after_wait;
        private boolean have_mic;

        public Cloud() {
            super();
            vid = 4;
            prioritet = 1;
            font_paint.setTypeface(Game.main_font);
            font_paint.setStyle(Paint.Style.FILL);
            font_paint.setAntiAlias(true);
            run = new Runnable() {
                @Override
                public void run() {
                    if (need_move_cloud_task_start == true) {
                        need_move_cloud_task_start = false;
                        if (!move_cloud_task.runing()) {
                            move_cloud_task.setWait(false);
                            move_cloud_task.Start();
                        }
                    }
                    if (ip == col_s - 1) {
                        if (getWait())
                            setWait(after_wait);
                        start_delay = after_delay;
                    }
                    if (ip == col_s)
                        Stop(false);
                    else {
                        if (ip < col_s - 1 && chrs[ip + 1] == '\u0001')
                            start_delay = 1000; // секунду на паузу
                        if (chrs[ip] == '\u0001') {
                            last_cloud_split = ip;
                            RedrawFonCloud();
                            scroll_y = 0;
                            tek_cloud++;
                            RecalOffset();
                        } else if (chrs[ip] == '\u0002') { // дополнительно рисовать ничего не надо

                        } else if (chrs[ip] == '\u0003') {
                            start_delay = 500;
                        } else {
                            if (coords_y[ip] - scroll_y > 3) {
                                int tmp;
                                scroll_y++;
                                RedrawFonCloud();
                                for (int i = last_cloud_split + 1; i < ip; i++)
                                    if (chrs[i] > 4) {
                                        tmp = coords_y[i] - scroll_y;
                                        if (tmp > 0)
                                            canv.drawText(chrs, i, 1, coords_x[i], padding + font_size[vid] * tmp, font_paint);
                                    }
                            }
                            float vol = Game.sounds_vols[20];
                            float speed = obj != null ? obj.say_sound_speed : 1.1f;
                            if (Game.sound == 1)
                                Game.sound_pool.play(Game.sounds_id[20], vol, vol, 0, 0, speed);
                            canv.drawText(chrs, ip, 1, coords_x[ip], cl_offset + (coords_y[ip] - scroll_y) * font_size[vid], font_paint);
                            if (obj != null && obj.picman.bt9[2] != null && (obj.picman.bt9[8] != null || obj.picman.bt9[2].bpars[1][4] == 2)) {
                                int tmp;
                                if (start_delay > 0)
                                    tmp = km[0];
                                else
                                    tmp = km[ip % 2];
                                obj.picman.kadrs[8] = tmp;
                                if (have_mic) {
                                    if (start_delay > 999)
                                        tmp = 2;
                                    else
                                        tmp = 1;
                                    obj.picman.kadrs[3] = tmp;
                                }
                                obj.picman.need_rebuild = true;
                            }
                        }
                    }
                }
            };

        }

        @Override
        public void Start() {
            last_cloud_split = 0;
            super.Start();
        }

        @Override
        public void Stop(boolean force) {
            freeCloud(this);
            if (obj != null) {
                obj.cloud = null;
                obj = null;
            }
            super.Stop(force);

        }

        private void RecalcPos() {
            if (obj != null) {
                int x, y;
                if (obj.mirror == true)
                    m_pos = 1;
                else m_pos = 0;
                int i;
                for (i = 0; i < 3; i++) {
                    x = (int) (obj.x1 + dx[m_pos][i]);
                    y = (int) (obj.y1 + dy[i]);
                    if (!(x < 0 || x + v_width > Game.width || y < 0))
                        break;
                }
                if (i > 2)
                    i = 0;
                p_pos = i;
            }
        }

        public void SetPars(Game.GamePerson pers, String mess, int delay, boolean wait) {
            int tmp;
            obj = pers;
            if (obj != null)
                TaskDelay(obj.say_speed);
            else
                TaskDelay(100);


            after_delay = delay;
            after_wait = wait;

            if (obj != null && obj.front <= 0)
                vid = 0;
            else
                vid = 1;
            font_paint.setTextSize(font_size[vid]);
            int zap = 10;
            int[][] uss = new int[4][];
            // Spaces and row breaks can be as many as the characters, breaks put in included.
            uss[0] = new int[mess.length() + zap];
            uss[1] = new int[10];
            uss[2] = new int[mess.length() + zap];
            uss[3] = new int[20];
            int[] col_uss = new int[4];
            int col_del = 0;
            chrs = new char[mess.length() + zap];
            mess.getChars(0, mess.length(), chrs, 0);
            // "#c" - next cloud, "#n" - new line, "#p" - pause; they become control chars 1, 2, 3
            for (int i = 0; i < chrs.length; i++) {
                int us = -1;
                if (chrs[i] == '#') {
                    switch (chrs[i + 1]) {
                        case 'n': us = 2;
                            break;
                        case 'c': us = 1;
                            break;
                        case 'p': us = 3;
                            break;
                    }
                    chrs[i] = (char) us;
                    col_del++;
                    for (int k = i + 1; k < chrs.length - 1; k++)
                        chrs[k] = chrs[k + 1];
                    chrs[mess.length() - col_del] = 0;
                }
                if (chrs[i] == ' ')
                    us = 0;
                if (us > -1) {
                    uss[us][col_uss[us]] = i;
                    col_uss[us]++;
                    if (us == 1) {
                        uss[2][col_uss[2]] = i;
                        col_uss[2]++;
                    }
                }
            }
            col_s = mess.length() - col_del;
            float[] wdths = new float[mess.length() + zap];
            font_paint.getTextWidths(chrs, 0, col_s, wdths);
            padding = border[vid] * 4;
            int n, max_wid;
            float wid = 0;
            max_wid = max_width[vid] - padding * 2;
            int last_n = 0;
            int pos;
            for (n = -1; n < col_s; ) {
                n++;
                if (chrs[n] == 1 || chrs[n] == 2) {
                    wid = 0;
                    last_n = n;
                    continue;
                }
                wid += wdths[n];
                if (wid >= max_wid) {
                    pos = -1;
                    for (int i = col_uss[0] - 1; i >= 0; i--) {
                        if (uss[0][i] > n)
                            continue;
                        if (uss[0][i] >= last_n) {
                            pos = uss[0][i];
                            for (int k = i; k < col_uss[0] - 1; k++)
                                uss[0][k] = uss[0][k + 1];
                            col_uss[0]--;
                            n = pos;
                        }
                        break;
                    }
                    if (pos == -1) {
                        pos = n;
                        for (int i = col_s; i > n; i--) {
                            chrs[i] = chrs[i - 1];
                            wdths[i] = wdths[i - 1];
                        }
                        for (int i = 0; i < 4; i++)
                            for (int k = 0; k < col_uss[i]; k++)
                                if (uss[i][k] > pos)
                                    uss[i][k]++;
                        wdths[n] = 0;
                        col_s++;
                    }
                    chrs[pos] = '\u0002';
                    last_n = pos;
                    uss[2][col_uss[2]] = pos;
                    col_uss[2]++;
                    wid = 0;
                }
            }
            boolean was_move;
            do {
                was_move = false;
                for (int i = 0; i < col_uss[2] - 1; i++)
                    if (uss[2][i] > uss[2][i + 1]) {
                        was_move = true;
                        tmp = uss[2][i];
                        uss[2][i] = uss[2][i + 1];
                        uss[2][i + 1] = tmp;
                    }
            } while (was_move == true);
            coords_x = new float[col_s];
            coords_y = new int[col_s];
            float max_row_w = 0;
            float[] rows_w = new float[col_uss[2] + 1];
            col_rows = new int[col_uss[1] + 1];
            tek_cloud = 0;
            max_col_rows = 0;
            for (int i = 0; i < col_uss[2] + 1; i++) {
                int st, en;
                if (i == 0)
                    st = 0;
                else
                    st = uss[2][i - 1] + 1;
                if (i == col_uss[2])
                    en = col_s;
                else
                    en = uss[2][i];
                while (uss[1][tek_cloud] < st && tek_cloud < col_uss[1]) {
                    if (col_rows[tek_cloud] > max_col_rows)
                        max_col_rows = col_rows[tek_cloud];
                    tek_cloud++;
                    col_rows[tek_cloud] = 0;
                }
                col_rows[tek_cloud]++;
                rows_w[i] = 0;
                for (int k = st; k < en; k++)
                    if (chrs[k] > 9) {
                        rows_w[i] += wdths[k];
                        coords_y[k] = col_rows[tek_cloud];
                    }
                if (max_row_w < rows_w[i])
                    max_row_w = rows_w[i];
            }
            if (col_rows[tek_cloud] > max_col_rows)
                max_col_rows = col_rows[tek_cloud];
            width = (int) max_row_w + padding * 2;
            if (width > max_width[vid])
                width = max_width[vid];

            if (max_col_rows > MAX_ROWS)
                max_col_rows = MAX_ROWS;
            height = max_col_rows * font_size[vid] + padding * 3;

            if (width > max_width[vid])
                width = max_width[vid];
            if (height > max_height[vid])
                height = max_height[vid];
            min_sp = width / 20;
            if (min_sp < 1)
                min_sp = 1;
            v_width = (int) (width / scal_x);
            v_height = (int) (height / scal_y);
            for (int i = 0; i < col_uss[2] + 1; i++) {
                int st, en;
                if (i == 0)
                    st = 0;
                else
                    st = uss[2][i - 1] + 1;
                if (i == col_uss[2])
                    en = col_s;
                else
                    en = uss[2][i];

                wid = (width - rows_w[i]) / 2;
                for (int k = st; k < en; k++) {
                    if (chrs[k] > 9) {
                        coords_x[k] = wid;
                        wid += wdths[k];
                    }
                }
            }
            if (obj != null) {
                int[] crds = obj.getCordsForTextCloud();
                dx[0][0] = crds[0] - v_width / 2;
                dy[0] = crds[1] - v_height + Game.GameAPI.tek_scene.fon_height;
                dx[0][1] = crds[2];
                dy[1] = crds[1] - v_height / 3 + Game.GameAPI.tek_scene.fon_height;

                dx[0][2] = crds[3] - v_width;
                dy[2] = dy[1];

                for (int i = 0; i < 3; i++) {
                    dx[1][i] = -dx[0][i] + obj.width - (int) (width / scal_x);
                }
            }
            tmp = border[vid] / 2;
            rect = new RectF(tmp, tmp, width - tmp, height - tmp);
            scroll_y = 0;
            tek_cloud = 0;

            RecalOffset();
            RedrawFonCloud();
            if (obj != null) {
                km[0] = obj.picman.getDefKadr(8);
                if (km[0] != 1)
                    km[1] = 1;
                else
                    km[1] = 0;
                PicMan.ObjThing ot = obj.picman.getThing(0);
                have_mic = (ot != null && ot.th == PicMan.things[1]);
            }
            onFirstRun = this_onFirstRun;
        }

        private void RecalOffset() {
            int tmp, max_r;
            max_r = Math.min(max_col_rows, MAX_ROWS);
            tmp = col_rows[tek_cloud];
            cl_offset = padding;
            if (tmp < max_r)
                cl_offset += (int) ((max_r - tmp) / 2.0f * font_size[vid]);

        }
        public Runnable this_onFirstRun = new Runnable() {
            @Override
            public void run() {
                RecalcPos();
                tek_x = dx[m_pos][p_pos];
                tek_y = dy[p_pos];
            }
        };

        private void RedrawFonCloud() {
            bmp.eraseColor(0);
            tmp_paint.setStrokeWidth(border[vid]);
            UIForm.drawRoundRect(canv, tmp_paint, rect, Color.BLACK, Color.YELLOW);
        }


    }

    protected static int col_clds = 0;
    public static final Cloud[] clds = new Cloud[10];

    public static void DrawClouds(Canvas canv) {
        int x, y;
        Cloud cld;
        for (int i = 0; i < col_clds; i++) {
            cld = clds[i];
            if (cld.ip > -1 && cld.runing()) {
                if (cld.vid == 1) {
                    x = 0;
                    if (cld.obj != null && cld.obj.front != 1)
                        x = MainActivity.width - cld.width;
                    y = MainActivity.height - cld.height;
                } else {
                    if (cld.obj.track.runing()) {
                        cld.RecalcPos();
                        if (!move_cloud_task.runing()
                                && (cld.tek_x != cld.dx[cld.m_pos][cld.p_pos] || cld.tek_y != cld.dy[cld.p_pos]))
                            need_move_cloud_task_start = true;
                    }
                    x = (int) (scal_x * (cld.obj.x1 + cld.tek_x));
                    y = (int) (scal_y * (cld.obj.y1 + cld.tek_y));
                }
                if (y < 0)
                    y = 0;
                canv.drawBitmap(cld.bmp, x, y, null);
            }
        }
    }

    public static Cloud getFreeCloud() {
        if (clds[col_clds] == null)
            clds[col_clds] = new Cloud();
        col_clds++;
        return clds[col_clds - 1];
    }

    public static void freeCloud(Cloud cld) {
        int nom = -1;
        for (int i = 0; i < col_clds; i++) {
            if (clds[i] == cld) {
                nom = i;
                break;
            }
        }
        if (nom == -1)
            throw new NullPointerException("OSKAR CLOUD NOT FOUND");
        if (nom > -1 && nom < col_clds - 1) {
            Cloud tmp_cld = clds[nom];
            clds[nom] = clds[col_clds - 1];
            clds[col_clds - 1] = tmp_cld;
        }
        col_clds--;
    }
}

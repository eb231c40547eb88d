package com.zenrivan.testquest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The people and things of the quests. A person is put together from part pictures in IMG.bin
 * (pimg), one track a part: 0 legs or base, 1 trunk, 2 head, 3 and 5 the hands (hand 0 behind
 * the trunk, hand 1 in front), 7 eyes, 8 mouth. A part's pictures are named
 * p{person}_{garb}_{track}_{frame}.png and a thing's t{thing}.png; a person lacks the tracks it
 * has no pictures for. People face right; the scene mirrors them.
 */
public class PicMan {
    public static PackIMG pimg;
    public static final Person[] pers = new Person[72];
    public static final Thing[] things = new Thing[191];
    /** Sound ids by the sound number of an animation step (1..6); -1 plays nothing. */
    public static final int[] animations_sounds = new int[7];
    /** 0 plain, 1 with hands, 2 swinging hands. */
    public static final Animation[] walk_anim = new Animation[3];
    /** 0 a jump on the spot, 1 the long jump over quest 1's river. */
    public static final Animation[] jump_anim = new Animation[2];
    private static Animation[] animations;
    private static final ActiveAnimation[] aanms = new ActiveAnimation[40];
    static int col_aanms = 0;

    // person, male: 1 the player, 66 the scales keeper, 68 the wolf, 69 the goat, 70 and 71 frogs
    private static final int[][] PERS_DATA = {{1, 1}, {66, 3}, {68, 2}, {69, 4}, {70, 1}, {71, 2}};
    // thing, vid (9 a weight): 88 the cabbage, 182 and 183 the wolf and the goat carried,
    // 184 and 185 the canisters, 186..189 the weights 1, 3, 9, 27, 190 the box of unknown mass
    private static final int[][] THINGS_DATA = {{88, 0}, {182, 0}, {183, 0}, {184, 0}, {185, 0},
            {186, 9}, {187, 9}, {188, 9}, {189, 9}, {190, 0}};
    // Where the pupil sits on the eye, by pupil frame: 0 ahead, 1 down (sad), 2 up, 3 at someone.
    private static final int[] PUPIL_DX = {0, -2, -2, 3};
    private static final int[] PUPIL_DY = {0, 2, -2, 0};
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public static void Init(MainActivity app) {
        for (int[] pd : PERS_DATA) pers[pd[0]] = new Person(pd[0], pd[1]);
        for (int[] td : THINGS_DATA) things[td[0]] = new Thing(td[0], td[1]);
        // Legs: 0 stand, 1 and 2 steps, 3 crouch, 4 half sitting, 5 sitting, 6 stretched. Hands:
        // 0 back, 1 down, 2 forward, 3 up, 4 reaching down. Mouth: 0 plain, 1 open, 2 smile,
        // 3 sad, 4 crying. A step row holds a frame per track (-1 leaves it), anim_dy and a sound.
        final int[] L = {0}, LH = {0, 3, 5}, H = {3, 5};
        animations = new Animation[] {
            new Animation("WALK", 120, L, new int[][] {{1, 0, 1}, {0, 0, 0}, {2, 0, 2}, {0, 0, 0}}),
            new Animation("WALK+BODY", 120, L, new int[][] {{1, -2, 1}, {0, 0, 0}, {2, -2, 2}, {0, 0, 0}}),
            new Animation("WALK+HANDS", 120, LH, new int[][] {{1, 2, 0, -2, 1}, {0, 1, 1, 0, 0},
                    {2, 0, 2, -2, 2}, {0, 1, 1, 0, 0}}),
            new Animation("PICKUP_THING", 80, LH, new int[][] {{3, -1, 4, 0, 0}, {4, -1, 4, 0, 0},
                    {5, -1, 4, 0, 0}, {5, -1, 4, 0, 0}, {5, -1, 4, 0, 0}, {5, -1, 4, 0, 0}, {5, -1, 4, 0, 0},
                    {5, -1, 4, 0, 0}, {5, -1, 4, 0, 0}, {4, -1, 4, 0, 0}, {3, -1, -1, 0, 0}, {0, -1, -1, 0, 0}}),
            new Animation("STAND_UP", 100, L, new int[][] {{5, 0, 0}, {4, 0, 0}, {3, 0, 0}, {0, 0, 0}}),
            new Animation("SIT_DOWN", 100, L, new int[][] {{3, 0, 0}, {4, 0, 0}, {5, 0, 5}}),
            new Animation("MOUTH", 100, new int[] {8}, new int[][] {{1, 0, 0}, {0, 0, 0}}),
            new Animation("JUMP_FROG", 50, L, new int[][] {{3, 0, 0}, {6, -10, 6}, {6, -18, 0}, {6, -22, 0},
                    {6, -22, 0}, {6, -18, 0}, {6, -10, 0}, {3, 0, 0}, {0, 0, 0}}),
            new Animation("DESPAIR", 150, new int[] {0, 8}, new int[][] {{3, 4, 0, 0}, {4, 4, 0, 0},
                    {4, 4, 0, 0}, {3, 4, 0, 0}, {0, -1, 0, 0}}),
            new Animation("DESPAIR+HANDS", 150, LH, new int[][] {{3, 3, 3, 0, 0}, {4, 3, 3, 0, 0},
                    {4, 3, 3, 0, 0}, {3, 3, 3, 0, 0}, {0, 1, 1, 0, 0}}),
            new Animation("DONT-KNOW", 150, H, new int[][] {{4, 4, 0, 0}, {2, 2, 0, 0}, {4, 4, 0, 0}, {1, 1, 0, 0}}),
            new Animation("ПЛЕЧИ", 150, H, new int[][] {{2, 2, -3, 0}, {2, 2, -3, 0}, {1, 1, 0, 0}}),
            new Animation("HAND_WIN", 150, new int[] {5}, new int[][] {{3, 0, 0}, {2, 0, 0}, {3, 0, 0},
                    {2, 0, 0}, {3, 0, 0}, {1, 0, 0}}),
            new Animation("JUMP", 60, L, new int[][] {{3, 0, 0}, {6, -12, 6}, {6, -20, 0}, {6, -12, 0},
                    {3, 0, 0}, {0, 0, 0}}),
            new Animation("JUMP2", 60, L, new int[][] {{3, 0, 0}, {6, -12, 6}, {6, -20, 0}, {6, -12, 0},
                    {3, 0, 0}, {6, -12, 6}, {6, -20, 0}, {6, -12, 0}, {3, 0, 0}, {0, 0, 0}}),
            new Animation("JUMP+HANDS", 60, LH, new int[][] {{3, -1, -1, 0, 0}, {6, 3, 3, -12, 6},
                    {6, 3, 3, -20, 0}, {6, 3, 3, -12, 0}, {3, -1, -1, 0, 0}, {0, 1, 1, 0, 0}}),
            // 7 steps crouching (the 14 ticks of 30 ms before quest 1's jump moves), 9 in the air
            new Animation("JUMP_FAR", 60, L, new int[][] {{3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {3, 0, 0},
                    {3, 0, 0}, {3, 0, 0}, {3, 0, 0}, {6, -12, 6}, {6, -24, 0}, {6, -32, 0}, {6, -38, 0},
                    {6, -40, 0}, {6, -38, 0}, {6, -32, 0}, {6, -24, 0}, {6, -12, 0}, {3, 0, 0}, {0, 0, 0}}),
        };
        walk_anim[0] = findAnimation("WALK");
        walk_anim[1] = findAnimation("WALK+BODY");
        walk_anim[2] = findAnimation("WALK+HANDS");
        jump_anim[0] = findAnimation("JUMP");
        jump_anim[1] = findAnimation("JUMP_FAR");
    }

    public static Animation findAnimation(String name) {
        for (Animation a : animations) if (a.name.equals(name)) return a;
        return null;
    }

    /** An index below len drawn in proportion to its weight: {200, 40, 2} gives 0 most often. */
    public static int rnd2(int[] weights, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum += weights[i];
        int r = Game.rnd.nextInt(sum);
        for (int i = 0; i < len; i++) {
            r -= weights[i];
            if (r < 0) return i;
        }
        return len - 1;
    }

    /** The colour with amount taken off each channel, alpha kept: a shadow on the floor. */
    public static int GetDarkerColor(int colour, int amount) {
        return Color.argb(Color.alpha(colour), Math.max(0, Color.red(colour) - amount),
                Math.max(0, Color.green(colour) - amount), Math.max(0, Color.blue(colour) - amount));
    }

    public static ActiveAnimation getFreeActiveAnimation() {
        if (aanms[col_aanms] == null) aanms[col_aanms] = new ActiveAnimation();
        col_aanms++;
        return aanms[col_aanms - 1];
    }

    private static void freeActiveAnimation(ActiveAnimation aa) {
        for (int i = 0; i < col_aanms; i++) {
            if (aanms[i] == aa) {
                aanms[i] = aanms[col_aanms - 1];
                aanms[col_aanms - 1] = aa;
                col_aanms--;
                return;
            }
        }
    }

    static class Person {
        final int nom;
        final int male;
        final Garb[] garbs;

        Person(int nom_, int male_) {
            nom = nom_;
            male = male_;
            garbs = new Garb[] {new Garb(nom_, 0)};
        }
    }

    static class Garb {
        final int nom;
        final Part[] parts = new Part[9];

        Garb(int person, int nom_) {
            nom = nom_;
            String[] names = new String[8];
            for (int t = 0; t < parts.length; t++) {
                for (int k = 0; k < names.length; k++) names[k] = "p" + person + "_" + nom_ + "_" + t + "_" + k + ".png";
                Bitmap[] bmps = pimg.getImages(names, false);
                int col = 0;
                while (col < bmps.length && bmps[col] != null) col++;
                if (col > 0) {
                    Bitmap[] imgs = new Bitmap[col];
                    System.arraycopy(bmps, 0, imgs, 0, col);
                    parts[t] = new Part(t, imgs);
                }
            }
        }
    }

    /** One track of a person: its frames, and bpars per frame. */
    static class Part {
        final Bitmap[] imgs;
        /**
         * Per frame: the point (x, y) by which the picture hangs on the body (the bottom middle of
         * legs, trunk and head, the middle of the rest: a hand's shoulder), the point (x, y) where a
         * held thing hangs, the hand's farthest point, and 2 for a head frame that shows the mouth
         * open (a person with no mouth track talks by it).
         */
        final int[][] bpars;

        Part(int t, Bitmap[] imgs_) {
            imgs = imgs_;
            bpars = new int[imgs.length][5];
            for (int k = 0; k < imgs.length; k++) {
                int w = imgs[k].getWidth(), h = imgs[k].getHeight();
                int[] bp = bpars[k];
                bp[0] = w / 2;
                bp[1] = t <= 2 ? h : h / 2;
                bp[2] = bp[0];
                bp[3] = bp[1];
                if (t == 3 || t == 5) {
                    int[] px = new int[w * h];
                    imgs[k].getPixels(px, 0, w, 0, 0, w, h);
                    int best = -1;
                    for (int i = 0; i < px.length; i++) {
                        int dx = i % w - bp[0], dy = i / w - bp[1], d = dx * dx + dy * dy;
                        if (Color.alpha(px[i]) > 128 && d > best) {
                            best = d;
                            bp[2] = i % w;
                            bp[3] = i / w;
                        }
                    }
                }
            }
        }
    }

    static class Thing {
        final int nom;
        final int vid;

        Thing(int nom_, int vid_) {
            nom = nom_;
            vid = vid_;
        }
    }

    static class ObjThing {
        public final Thing th;
        public final int vid;
        public Game.GameThing game_thing;
        private Bitmap bmp;

        public ObjThing(Thing th_) {
            th = th_;
            vid = th.vid;
            bmp = pimg.getImages(new String[] {"t" + th.nom + ".png"}, false)[0];
        }

        /** Reads what toString writes. */
        public ObjThing(String str) {
            this(things[Integer.parseInt(str.trim())]);
        }

        public Bitmap getBmp() {
            return bmp;
        }

        public void setBmp(Bitmap b) {
            bmp = b;
        }

        public void free() {
            Game.recicleBmp(bmp);
            bmp = null;
            game_thing = null;
        }

        public String toString() {
            return String.valueOf(th.nom);
        }
    }

    static class Animation {
        final String name;
        final int delay;
        final int[] tracks;
        final int[][] steps;

        Animation(String name_, int delay_, int[] tracks_, int[][] steps_) {
            name = name_;
            delay = delay_;
            tracks = tracks_;
            steps = steps_;
        }
    }

    /**
     * An animation running on a person: a task of vid 3 whose obj is the person. Each tick shows
     * the next step; with a repeat count it stops by itself after that many rounds (-1 runs until
     * stopped). On stop it returns to the pool and, when need_reset_kadrs, puts the tracks it used
     * back to their default frames.
     */
    static class ActiveAnimation extends MainActivity.Task {
        public boolean need_reset_kadrs = true;
        private Animation anim;
        private int repeat;
        private Runnable[] hooks = new Runnable[0];

        public ActiveAnimation() {
            super();
            vid = 3;
            run = new Runnable() {
                public void run() {
                    int n = anim.steps.length;
                    if (repeat >= 0 && ip >= n * repeat) {
                        Stop(false);
                        return;
                    }
                    int s = ip % n;
                    PicMan pm = obj.picman;
                    int[] row = anim.steps[s];
                    int nt = anim.tracks.length;
                    for (int i = 0; i < nt; i++) {
                        if (row[i] >= 0 && pm.bt9[anim.tracks[i]] != null) pm.kadrs[anim.tracks[i]] = row[i];
                    }
                    pm.anim_dy[0] = row[nt];
                    if (row[nt + 1] > 0 && animations_sounds[row[nt + 1]] >= 0)
                        Game.playSound(animations_sounds[row[nt + 1]], 0, 1);
                    pm.need_rebuild = true;
                    if (hooks[s] != null) hooks[s].run();
                }
            };
        }

        public void Set(Game.GamePerson man, Animation a, int rep) {
            obj = man;
            anim = a;
            repeat = rep;
            need_reset_kadrs = true;
            hooks = new Runnable[a.steps.length];
            TaskDelay(a.delay);
            setWait(true);
        }

        public void setHook(int step, Runnable r) {
            hooks[step] = r;
        }

        public boolean is_busy_tracks(int[] trks) {
            for (int t : trks) for (int u : anim.tracks) if (t == u) return true;
            return false;
        }

        @Override
        public void Stop(boolean force) {
            if (obj != null && obj.picman != null) {
                PicMan pm = obj.picman;
                if (need_reset_kadrs) for (int t : anim.tracks) pm.kadrs[t] = pm.def_kadrs[t];
                pm.anim_dy[0] = 0;
                pm.need_rebuild = true;
            }
            freeActiveAnimation(this);
            super.Stop(force);
        }
    }

    public final Part[] bt9;
    public final int[] kadrs = new int[9];
    private final int[] def_kadrs = new int[9];
    public final int[][] imgs_w = new int[9][], imgs_h = new int[9][];
    /** Top left of each track's frame 0 from the hips (the top of the standing legs); eyes and
     *  mouth from the head's top left (the trunk's, with no head). */
    public final int[] tails_dx = new int[9], tails_dy = new int[9];
    /** tpars[t][0] is the track's frame count; tpars[0][1] the depth of the footprint. */
    public final int[][] tpars = new int[9][];
    public final int[] anim_dy = new int[1];
    public final int male;
    public final int col_hands;
    public Bitmap main_bmp;
    /** main_bmp's height: the feet stand on its bottom. */
    public int main_bmp_h;
    /** The hips' x in main_bmp. */
    public int center_x;
    public boolean need_rebuild, need_recalc_canvas;
    private final Person person;
    private final Garb garb;
    private final ObjThing[] hands = new ObjThing[2];
    private final int[] att_x = new int[9], att_y = new int[9];
    private final int[] pos = new int[2];
    private int hips_y;
    private Canvas canvas;

    public PicMan(Person prs, Garb grb, ObjThing hand0, ObjThing hand1) {
        person = prs;
        garb = grb;
        male = prs.male;
        bt9 = grb.parts.clone();
        for (int t = 0; t < 9; t++) {
            if (bt9[t] == null) continue;
            Bitmap[] imgs = bt9[t].imgs;
            imgs_w[t] = new int[imgs.length];
            imgs_h[t] = new int[imgs.length];
            for (int k = 0; k < imgs.length; k++) {
                imgs_w[t][k] = imgs[k].getWidth();
                imgs_h[t][k] = imgs[k].getHeight();
            }
            tpars[t] = new int[] {imgs.length, 0};
        }
        tpars[0][1] = imgs_w[0][0] / 2;
        col_hands = (bt9[3] != null ? 1 : 0) + (bt9[5] != null ? 1 : 0);
        def_kadrs[3] = def_kadrs[5] = 1;
        def_kadrs[7] = 2 * 4;
        ResetKadrsToDefs(true);
        int w1 = imgs_w[1][0], h1 = imgs_h[1][0];
        if (bt9[2] != null && col_hands == 0) {
            // an animal holds its head at the front of its body
            att_x[2] = w1 / 2 - imgs_w[2][0] / 4;
            att_y[2] = imgs_h[2][0] / 3 - h1;
        } else att_y[2] = -h1;
        att_x[3] = -4;
        att_x[5] = 4;
        att_y[3] = att_y[5] = 10 - h1;
        int hp = bt9[2] != null ? 2 : 1;
        att_x[7] = imgs_w[hp][0] * 65 / 100;
        att_y[7] = imgs_h[hp][0] * 35 / 100;
        att_x[8] = imgs_w[hp][0] * 70 / 100;
        att_y[8] = imgs_h[hp][0] * 75 / 100;
        for (int t = 0; t < 9; t++) {
            if (bt9[t] == null) continue;
            partPos(t, 0);
            if (t == 7 || t == 8) {
                tails_dx[t] = att_x[t] - bt9[t].bpars[0][0];
                tails_dy[t] = att_y[t] - bt9[t].bpars[0][1];
            } else {
                tails_dx[t] = pos[0];
                tails_dy[t] = pos[1];
            }
        }
        hands[0] = hand0;
        hands[1] = hand1;
        RecalcCanvasSize_ONE_CALL_FROM_DRAW();
        // the first Scene.Draw hands main_bmp to the person
        need_recalc_canvas = true;
    }

    private int frame(int t) {
        int k = t == 7 ? kadrs[7] / 4 : kadrs[t];
        int col = bt9[t].imgs.length - (t == 7 ? 1 : 0);
        return k < 0 || k >= col ? 0 : k;
    }

    /** Sets pos to the top left of frame k of track t, from the hips. */
    private void partPos(int t, int k) {
        int[] bp = bt9[t].bpars[k];
        if (t == 0) {
            pos[0] = -imgs_w[0][k] / 2;
            pos[1] = imgs_h[0][0] - imgs_h[0][k];
        } else if (t == 7 || t == 8) {
            partPos(bt9[2] != null ? 2 : 1, 0);
            pos[0] += att_x[t] - bp[0];
            pos[1] += att_y[t] - bp[1];
        } else {
            pos[0] = att_x[t] - bp[0];
            pos[1] = att_y[t] - bp[1];
        }
    }

    /** Sets pos to where the thing in hand h hangs at hand frame k, from the hips. */
    private void holdPos(int h, int k) {
        int t = h == 0 ? 3 : 5;
        if (bt9[t] == null) {
            pos[0] = 0;
            pos[1] = -imgs_h[1][0] / 2;
        } else {
            partPos(t, k);
            pos[0] += bt9[t].bpars[k][2];
            pos[1] += bt9[t].bpars[k][3];
        }
    }

    public int getDefKadr(int t) {
        return def_kadrs[t];
    }

    public void setDefKadr(int t, int k) {
        def_kadrs[t] = k;
    }

    public void ResetKadrsToDefs(boolean rebuild) {
        System.arraycopy(def_kadrs, 0, kadrs, 0, kadrs.length);
        if (rebuild) need_rebuild = true;
    }

    // Track 7 holds the eye frame (0 closed .. 4) and the pupil frame (0..3) as eye * 4 + pupil.
    public int getEyeKadr(boolean def) {
        return (def ? def_kadrs[7] : kadrs[7]) / 4;
    }

    public void setEyeKadr(boolean def, byte k) {
        kadrs[7] = k * 4 + kadrs[7] % 4;
        if (def) def_kadrs[7] = k * 4 + def_kadrs[7] % 4;
    }

    public int getPupilKadr(boolean def) {
        return (def ? def_kadrs[7] : kadrs[7]) % 4;
    }

    public void setPupilKadr(boolean def, byte k) {
        kadrs[7] = kadrs[7] / 4 * 4 + k;
        if (def) def_kadrs[7] = def_kadrs[7] / 4 * 4 + k;
    }

    public ObjThing getThing(int h) {
        return hands[h];
    }

    private boolean isBig(ObjThing ot) {
        return ot != null && Math.max(ot.getBmp().getWidth(), ot.getBmp().getHeight()) > imgs_h[1][0];
    }

    public boolean have_big_thing() {
        return isBig(hands[0]) || isBig(hands[1]);
    }

    /**
     * Puts ot into hand h and returns what it displaced: the thing that was in h, and the one in
     * the other hand when either of the two needs both hands.
     */
    public ObjThing[] SetThing(int h, ObjThing ot) {
        ObjThing[] res = new ObjThing[2];
        res[0] = hands[h];
        if (isBig(ot) || isBig(hands[1 - h])) {
            res[1] = hands[1 - h];
            hands[1 - h] = null;
        }
        hands[h] = ot;
        need_recalc_canvas = true;
        return res;
    }

    public void clearHand(int h) {
        hands[h] = null;
        need_recalc_canvas = true;
    }

    public int testAnimation(Animation anim) {
        int res = 0;
        for (int t : anim.tracks) if (bt9[t] == null) res++;
        return res;
    }

    /** Sizes main_bmp to hold every frame of every part and the things in hand at any pose. */
    public void RecalcCanvasSize_ONE_CALL_FROM_DRAW() {
        need_recalc_canvas = false;
        int minx = 0, maxx = 0, miny = 0;
        for (int t = 0; t < 9; t++) {
            if (bt9[t] == null) continue;
            for (int k = 0; k < bt9[t].imgs.length; k++) {
                partPos(t, k);
                minx = Math.min(minx, pos[0]);
                miny = Math.min(miny, pos[1]);
                maxx = Math.max(maxx, pos[0] + imgs_w[t][k]);
            }
        }
        for (int h = 0; h < 2; h++) {
            if (hands[h] == null) continue;
            int col = bt9[h == 0 ? 3 : 5] == null ? 1 : bt9[h == 0 ? 3 : 5].imgs.length;
            int tw = hands[h].getBmp().getWidth();
            for (int k = 0; k < col; k++) {
                holdPos(h, k);
                minx = Math.min(minx, pos[0] - tw / 2);
                maxx = Math.max(maxx, pos[0] + tw - tw / 2);
                miny = Math.min(miny, pos[1]);
            }
        }
        int w = maxx - minx, h = imgs_h[0][0] - miny;
        if (main_bmp == null || main_bmp.getWidth() != w || main_bmp.getHeight() != h) {
            Game.recicleBmp(main_bmp);
            main_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(main_bmp);
        }
        center_x = -minx;
        hips_y = -miny;
        main_bmp_h = h;
        rebuild_body();
    }

    public void Rebuild_ONE_CALL() {
        need_rebuild = false;
        rebuild_body();
    }

    /** Draws main_bmp from the parts at their current frames, with the things in hand. */
    public void rebuild_body() {
        if (main_bmp == null) return;
        main_bmp.eraseColor(Color.TRANSPARENT);
        // shorter legs (sitting, crouching) lower the rest of the body
        int dy = imgs_h[0][0] - imgs_h[0][frame(0)];
        drawHand(0, dy);
        drawPart(0, 0);
        drawPart(1, dy);
        drawPart(2, dy);
        if (bt9[7] != null) {
            int e = frame(7);
            drawPart(7, dy);
            if (e != 0 && bt9[7].imgs.length > 5) {
                int p = kadrs[7] % 4;
                Bitmap pupil = bt9[7].imgs[5];
                canvas.drawBitmap(pupil, center_x + pos[0] + (imgs_w[7][e] - pupil.getWidth()) / 2 + PUPIL_DX[p],
                        hips_y + dy + pos[1] + (imgs_h[7][e] - pupil.getHeight()) / 2 + PUPIL_DY[p], paint);
            }
        }
        drawPart(8, dy);
        drawHand(1, dy);
    }

    private void drawPart(int t, int dy) {
        if (bt9[t] == null) return;
        int k = frame(t);
        partPos(t, k);
        canvas.drawBitmap(bt9[t].imgs[k], center_x + pos[0], hips_y + dy + pos[1], paint);
    }

    private void drawHand(int h, int dy) {
        int t = h == 0 ? 3 : 5;
        drawPart(t, dy);
        if (hands[h] == null) return;
        holdPos(h, bt9[t] == null ? 0 : frame(t));
        Bitmap b = hands[h].getBmp();
        canvas.drawBitmap(b, center_x + pos[0] - b.getWidth() / 2, hips_y + dy + pos[1], paint);
    }

    public void free() {
        Game.recicleBmp(main_bmp);
        main_bmp = null;
        hands[0] = hands[1] = null;
    }

    public String toString() {
        return person.nom + "," + garb.nom;
    }
}

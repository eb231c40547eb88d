/*
 * Builds and drives the game's single overlay form: one screen-sized bitmap, 32 reusable grid
 * buttons, two fixed input-strip buttons, an edit box and a title label, all created once by
 * init_ui. Each GF_generate_* method first calls GF_reset to hide everything. It then shows the
 * title or input strip it needs, lays out a button grid below it with GF_generate_btns, and sizes
 * the form to the returned height. Choice and OK handlers report through user_choise and user_str
 * and hide the form. showBmp and hideBmp move bmp_y from below the screen up to a target and back
 * down past the bottom by running misc_ui_task. That task steps iterMoveForm and moves bmp_state
 * through 1, 2, 3 and 0.
 */
package com.zenrivan.testquest;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

public class UI {
    /**
     * One form is shared by every screen; each GF_generate_* call rebuilds its contents in place.
     */
    public static UIForm game_form;
    /**
     * Slots 0–31 are grid buttons rebuilt per screen; 32 (delete) and 33 (OK) are styled once in
     * init_ui, and GF_reset only hides and disables them.
     */
    public static UIForm.UIButton[] btns = new UIForm.UIButton[34];
    public static Bitmap bmp_ui;
    private static Bitmap under_con_bmp;

    /**
     * bmp_state is 0 when idle, 1 while moving up to bmp_end_y, 2 once arrived and 3 while moving
     * down past the screen bottom.
     */
    public static int bmp_y, bmp_end_y, bmp_min_dy, bmp_state;
    /**
     * Used in place of a form's size when showBmp or hideBmp get a null form.
     */
    public static int bmp_user_height;

    /**
     * Set by btn_click0 to the pressed button's tag, or by OK to the typed number.
     */
    public static int user_choise;
    public static String user_str;

    /**
     * The tag is the grid index unless GF_generate_btns got a tags array; this hides with false,
     * while OK passes true.
     */
    private static final UIForm.EventRunnable btn_click0 = new UIForm.EventRunnable() {
        public void run( UIForm.UIView view ) {
            UI.user_choise = view.tag;
            Game.playSound( 0, 0, 1.0f );
            view.form.hide( false );
        }
    };

    /**
     * Index 0 is the wide margin (2.5% of width) for menus; index 1 is the narrow one (1%) for the
     * input strip and keyboards.
     */
    private static final float[] mrgns = new float[2];

    /**
     * Must run once MainActivity.width and height are known and before any GF_ method, since they
     * all use game_form, btns and mrgns.
     */
    public static void init_ui(  Bitmap bmp_back_arrow,  Bitmap bmp_under_con ) {
        UI.under_con_bmp = bmp_under_con;
        // Height 800 gives a 10 px minimum step; a height under 80 would give 0, so it is floored
        // at 1 to keep the slide moving.
        bmp_min_dy = MainActivity.height / 80;
        if( bmp_min_dy < 1 )  bmp_min_dy = 1;
        mrgns[0] = MainActivity.width * 0.025f;  mrgns[1] = MainActivity.width * 0.01f;
        bmp_ui = Bitmap.createBitmap( MainActivity.width, MainActivity.height, Bitmap.Config.ARGB_8888 );
        UI.game_form = new UIForm();  UI.game_form.setBmp( UI.bmp_ui );
        for( int i = 0; i < UI.btns.length; ++ i ) {
            UI.btns[ i ] = new UIForm.UIButton ();  UI.btns[ i ].tag = i;
            UI.game_form.addView( UI.btns[ i ] );
        }

        UI.input_tail_height = (int) (MainActivity.height * 0.16f);
        // Width 1000 and height 800 give margin 10, strip 128 and i_he 118, so the box is 1000 -
        // 40 - 236 = 724 wide. Delete sits at x 744 and OK at x 872, and the strip ends at 990,
        // leaving a 10 px right margin.
        int i_he =(int) (UI.input_tail_height - mrgns[1]);
        UI.input_box = new UIForm.UIEdit( (int) mrgns[1], (int) mrgns[1],
                (int ) (MainActivity.width - 4 * mrgns[1] - i_he * 2), i_he );
        // The box stays disabled: input_tail_enabled only makes it visible, and GF_reset disables
        // it again.
        UI.input_box.enabled = false;
        UI.input_box.setTextSize( UI.input_box.height * 0.9f );
        UI.input_box.disabl_text_color = Color.rgb( 0, 0, 150);
        UI.game_form.addView( UI.input_box );
        UI.btns[32].setSize( (int) ( 2*mrgns[1] + input_box.width ),
                (int) mrgns[1], i_he, i_he );
        UI.btns[32].click_anim_delay = 50;
        UI.btns[32].setBmp( bmp_back_arrow, false, false );
        UI.btns[33].setSize( (int) ( 3*mrgns[1] + input_box.width + i_he ),
                (int) mrgns[1], i_he, i_he );
        UI.btns[33].setTextSize( MainActivity.width * 0.05f );
        UI.btns[33].setText( new String[]{"OK"} ); UI.btns[33].text_shodow = true;
        UI.btns[33].enabl_text_color = Color.WHITE;
        UI.btns[33].color = Color.rgb( 0, 150, 0 );

        // The title band is 20% of screen height; menu and end-screen grids start right below it.
        UI.head_text_tail_height = (int) (MainActivity.height * 0.2f);
        UI.head_text = new UIForm.UILabel( 0, 0, MainActivity.width, UI.head_text_tail_height );
        UI.head_text.setTextSize( UI.head_text_tail_height*0.8f );
        // Like the input box, the label is only ever made visible, never enabled.
        UI.head_text.disabl_text_color = Color.RED;  UI.head_text.enabled = false;
        UI.head_text.text_shodow = true;  UI.game_form.addView( head_text );

        UI.btns[33].onClick1 = new UIForm.EventRunnable() {
            public void run( UIForm.UIView view ) {
                String str = input_box.getStr( 0 );
                // An empty or null entry only plays the error sound and leaves the form open.
                // Letters give no number: their text alone is handed on.
                boolean error = str == null || str.length () < 1;
                // "42" gives 42, and "ab" gives 0 with user_str "ab".
                int val = (error || ! TextUtils.isDigitsOnly( str )) ? 0 : Integer.valueOf( str );
                if( error )  Game.playSound( 11, 0, 1.5f );else {
                    UI.user_str = str;  UI.user_choise = val;
                    Game.playSound( 0, 0, 1.0f );  view.form.hide( true );
                }
            }
        };

        // Attached as onClick0, while the grid and OK handlers go in onClick1.
        UI.btns[32].onClick0 = new UIForm.EventRunnable() {
            public void run( UIForm.UIView view ) {
                Game.playSound( 1, 0, 1.0f );
                UI.input_box.del();
            }
        };

        // Each run flips the cursor and redraws only the input box at the form's offset; input
        // forms set TaskDelay(300) and GF_reset sets -1.
        UI.game_form.run = new Runnable() {
            public void run(   ) {
                UI.input_box.cursor_visible = ! UI.input_box.cursor_visible;
                UI.input_box.Draw( UI.game_form.x, UI.game_form.y );
            }
        };
        // Leaves every view hidden until a GF_generate_* method runs.
        GF_reset();
    }

    private static int input_tail_height;
    private static UIForm.UIEdit input_box;

    /**
     * Must follow GF_reset, which hides the box and both strip buttons; the one-null array starts
     * each entry empty.
     */
    private static void input_tail_enabled( int max_len ) {
        UI.input_box.max_length = max_len;
        UI.input_box.setText( new String[]{ null } );
        UI.input_box.visible = true;
        for( int i = 32; i < 34; ++ i )
            UI.btns[i].visible = UI.btns[i].enabled = true;
    }

    private static int head_text_tail_height;
    private static UIForm.UILabel head_text;

    /**
     * Its height, head_text_tail_height, is the start_y that callers pass to GF_generate_btns.
     */
    private static void head_text_tail_enabled( String text ) {
        UI.head_text.setText( new String[]{ text } );
        UI.head_text.visible = true;
    }

    /**
     * Clears handlers and restores default colours and delays on slots 0–31 only, so buttons 32
     * and 33 keep their init_ui look. Tags are left alone; GF_generate_btns sets them.
     */
    public static void GF_reset() {
        int i;
        for( i = 0; i < UI.game_form.col_views; ++ i ) {
            UI.game_form.views[ i ].visible =
                    UI.game_form.views[ i ].enabled = false;
        }
        for( i = 0; i < 32; ++ i ) {
            UI.btns[ i ].onClick0 = UI.btns[ i ].onClick1 = null;
            UI.btns[ i ].color = Color.WHITE;
            UI.btns[ i ].border_color = Color.BLACK;
            UI.btns[ i ].click_anim_delay = 200;
            UI.btns[ i ].clearBmp( false );
            btns[i].enabl_text_color = Color.BLACK;
            btns[i].disabl_text_color = Color.LTGRAY;
        }
        // Replaces the 300 that the input forms set; showBmp tests for a positive delay.
        UI.game_form.TaskDelay( -1 );
    }

    /**
     * Fills slots by index, row by row, in equal columns from start_y, and returns the grid height
     * with margins above, between and below rows. strs may hold at most 32 entries so it stays off
     * the strip buttons, and tags, when given, needs at least as many.
     */
    public static int GF_generate_btns( int start_y, float kf,
         int col_columns,  String[][] strs, int[] tags,
          UIForm.EventRunnable e_run0, UIForm.EventRunnable e_run1,
         float ts, float mrgn, int click_delay ) {
        // Main menu at width 1000: margin 25 and 3 columns give (1000 - 100) / 3 = 300 px, and
        // height 300 * 0.4 = 120.
        int width_b = (int) ( (1f * (MainActivity.width - (col_columns + 1) * mrgn ) / col_columns) );
        float cr = (1f * strs.length / col_columns );
        // Ceiling of entries over columns: 26 keys in 11 columns give 3 rows. Null entries still
        // count, so a hole keeps its cell.
        int col_rows = (int) cr;  if( cr > col_rows )  ++ col_rows;
        int height_b = (int) (width_b * kf);
        // A zero text size means 20% of button width, such as 60 for a 300 px button.
        if( ts == 0.0f )  ts = width_b * 0.2f;
        for( int i = 0; i < strs.length; ++ i ) {
            // A null entry leaves its slot hidden, disabled and without handlers, as GF_reset left
            // it.
            if( strs[i] == null )  continue;
            int x = i % col_columns;  int y = i / col_columns;
            UI.btns[i].setSize(
                    (int) (x * (width_b + mrgn) + mrgn),
                    (int) (y * (height_b + mrgn) + mrgn) + start_y,
                    width_b, height_b );
            UI.btns[i].visible = UI.btns[i].enabled = true;
            UI.btns[i].setTextSize( ts );
            UI.btns[i].setText( strs[ i ] );
            UI.btns[i].onClick0 = e_run0;  UI.btns[ i ].onClick1 = e_run1;
            UI.btns[i].click_anim_delay = click_delay;
            UI.btns[i].tag = (tags != null) ? tags[ i ] : i;
        }
        // One 120 px row with 25 px margins returns 120 + 2 * 25 = 170.
        return (int ) (col_rows * height_b + (col_rows + 1) * mrgn);
    }

    /**
     * Resolved once when the class loads, like the other string tables below.
     */
    private static final String menu_levels_title = Game.getResStr( R.string.sel_quest );

    public static void GF_generate_menu_levels_form() {
        // Every slot gets a one-element array, so none is skipped: slots 4–11 are laid out with
        // null text and get the bitmap below.
        String[][] menu_levels_btns_strs = new String[ 12 ][];
        String str_q = Game.getResStr( R.string.quest ) + " ";
        for( int i = 0; i < menu_levels_btns_strs.length; ++ i )
            menu_levels_btns_strs[ i ] = new String[]{
                    (i < 4) ? str_q + String.valueOf( i + 1 ) : null } ;
        UI.GF_reset();
        UI.game_form.draw_style = 0;
        UI.game_form.touch_task.user = 1;
        UI.head_text_tail_enabled( menu_levels_title );
        // Width 1000 gives 218 x 109 buttons and a grid of 3 * 109 + 4 * 25 = 427.
        int hgh = GF_generate_btns( UI.head_text_tail_height, 0.5f, 4,
                menu_levels_btns_strs, null, null, btn_click0, 0, mrgns[0], 200 );
        UI.game_form.setSize(0, 0, MainActivity.width, UI.head_text_tail_height + hgh );
        for( int i = 0; i < 12; ++ i ) {
            // GF_generate_btns enabled all twelve, so this narrows them to the first four that
            // Game.quest_enableds allows.
            UI.btns[i].enabled = (i < 4) && Game.quest_enableds[ i ];
            if( i > 3 )  UI.btns[ i ].setBmp( under_con_bmp, false, false );
        }
    }

    private final static String[][] main_menu_btns_strs = {
            {Game.getResStr( R.string.mm_play )},
            {Game.getResStr( R.string.mm_sound )},
            {Game.getResStr( R.string.mm_exit )}
    };

    /**
     * Flips Game.sound between 0 and 1, saves it with a blocking commit, and greys the button text
     * when sound is off.
     */
    private static UIForm.EventRunnable click_sound = new UIForm.EventRunnable() {
        public void run( UIForm.UIView view ) {
            Game.sound = ( Game.sound == 0 ) ? 1 : 0;

            SharedPreferences.Editor ed = MainActivity.settings.edit();
            ed.putInt( "SAVE_KEY_SOUND", Game.sound ); ed.commit();

            UIForm.UIButton btn = (UIForm.UIButton) view;
            btn.enabl_text_color = ( Game.sound == 1 ) ? Color.BLACK : Color.LTGRAY;
            Game.playSound( 1,0, 1.0f );
        }
    };

    public static void GF_generate_main_menu_form() {
        GF_reset();
        UI.game_form.draw_style = 0;
        UI.game_form.touch_task.user = 1;
        int hgh = GF_generate_btns( 0, 0.4f, 3,
                main_menu_btns_strs, null, null, btn_click0, 0, mrgns[0], 200 );
        UI.game_form.setSize( 0, 0, MainActivity.width, hgh );

        // Replaces btn_click0, so the sound button toggles in place without closing the menu or
        // setting user_choise.
        UI.btns[ 1 ].onClick1 = click_sound;
        UI.btns[ 1 ].click_anim_delay = 100;
        UI.btns[ 1 ].enabl_text_color = ( Game.sound == 1) ? Color.BLACK : Color.LTGRAY;
    }

    private final static String[][] end_qest_btns_strs = {
            {Game.getResStr( R.string.eg_menu )},
            {Game.getResStr( R.string.eg_replay )},
            {Game.getResStr( R.string.eg_next )}
    };

    public static void GF_generate_end_quest_form(boolean enbl3, String head_text) {
        UI.GF_reset();
        UI.game_form.draw_style = 0;
        UI.game_form.touch_task.user = 1;
        UI.head_text_tail_enabled( head_text );
        int hgh = GF_generate_btns( UI.head_text_tail_height, 0.3f, 3,
                end_qest_btns_strs, null, null, btn_click0, 0, mrgns[0], 200 );
        // Applied after the grid is built, since GF_generate_btns enables every laid-out button.
        UI.btns[2].enabled = enbl3;
        UI.game_form.setSize(0, 0, MainActivity.width, UI.head_text_tail_height + hgh );
    }

    /**
     * Row 0 is the alphabet resource and row 1 the digits; the static block splits each into
     * one-character captions.
     */
    public static final String[] keyb = new String[]{
            Game.getResStr( R.string.alphabet ),
            "1234567890"
    };
    public static final String[][][] keyb_strs = new String[keyb.length][][];
    static {
        for( int i = 0; i < keyb.length; ++ i ) {
            char[] chrs = keyb[i].toCharArray();
            keyb_strs[ i ] = new String[ chrs.length ][];
            for( int ii = 0; ii < chrs.length; ++ ii )
                keyb_strs[ i ][ ii ] = new String[]{ String.valueOf( chrs[ ii ] ) };
        }
    }

    /**
     * Appends the key's caption; the length limit set by input_tail_enabled lives in the box's
     * max_length.
     */
    private static UIForm.EventRunnable add_to_input_box =
            new UIForm.EventRunnable() {
        public void run( UIForm.UIView view ) {
            Game.playSound( 2, 0, 1.0f );
            UIForm.UIButton bt = (UIForm.UIButton ) view;
            UI.input_box.add( bt.getStr( 0 ) );
        }
    };

    /**
     * Eleven columns of square keys sit below the input strip; text size is width / 15 in integer
     * division, such as 66 for width 1000.
     */
    public static void GF_generate_alphabet_input( int max_chars ) {
        UI.GF_reset();
        input_tail_enabled( max_chars );
        UI.game_form.draw_style = 1;
        UI.game_form.touch_task.user = 1;
        int hgh = UI.GF_generate_btns( UI.input_tail_height, 1f, 11,
                keyb_strs[ 0 ], null, null, add_to_input_box,
                MainActivity.width / 15, mrgns[1], 50 );
        UI.game_form.setSize(0, 0, MainActivity.width, UI.input_tail_height + hgh );
        // This positive delay is what showBmp checks before stopping Game.miscActionTask.
        UI.game_form.TaskDelay( 300 );
    }

    public static void GF_generate_numeric_input( int max_chars ) {
        GF_reset();
        input_tail_enabled( max_chars );
        game_form.draw_style = 1;
        UI.game_form.touch_task.user = 1;
        // Width 1000 gives 89 px keys and a grid of 89 + 20 = 109, so the form is 128 + 109 = 237
        // tall.
        int hgh = UI.GF_generate_btns( input_tail_height, 1f, 10,
                keyb_strs[ 1 ], null, null, add_to_input_box,
                MainActivity.width / 15, mrgns[ 1 ], 50 );
        game_form.setSize( 0, 0, MainActivity.width, input_tail_height + hgh );
        game_form.TaskDelay( 300 );
    }

    /**
     * While bmp_state is 1 or 3, each tick calls iterMoveForm; on arrival bmp_y snaps to
     * bmp_end_y.
     */
    protected static MainActivity.Task misc_ui_task;

    static {
        UI.misc_ui_task = new MainActivity.Task( new Runnable() {
            public void run() {
                if( UI.bmp_state != 2 ) {
                    if( iterMoveForm() ) {
                        UI.bmp_y = UI.bmp_end_y;
                        // A show becomes state 2 and stops on the next tick; a hide reaches 0
                        // inside iterMoveForm and stops one tick later.
                        if( UI.bmp_state == 1 )  UI.bmp_state = 2;
                        if( UI.bmp_state == 0 )  UI.misc_ui_task.Stop( false );
                    }
                } else  UI.misc_ui_task.Stop( false );
            }
        } );
    }

    /**
     * Parks the bitmap one pixel below the screen and marks it idle.
     */
    public static void reset() {
        UI.bmp_y = MainActivity.height + 1;
        UI.bmp_state = 0;
    }

    /**
     * bmp_end_y is screen height minus the form's bottom edge: height 800 and a 237-tall form at y
     * 0 give 563.
     */
    public static void showBmp( UIForm form, boolean snd ) {
        UI.bmp_y = MainActivity.height + 1;
        UI.bmp_end_y = MainActivity.height -
                ( (form != null) ? ( form.y + form.height ) : UI.bmp_user_height );
        UI.bmp_state = 1;
        UI.misc_ui_task.user = 1;  UI.misc_ui_task.setWait( true );
        UI.misc_ui_task.Start( 10 );
        // Game.miscActionTask is stopped only for forms with a positive task delay, as the input
        // forms set.
        if( form != null && form.getTaskDelay() > 0 )
            if( Game.miscActionTask.runing() )
                Game.miscActionTask.Stop( false );
        Game.playSound( 6, 0, 1.0f );
    }

    /**
     * The target is half the form's height below the screen, such as 800 + 118 = 918; a running
     * task is rescheduled instead of restarted.
     */
    public static void hideBmp( UIForm form, boolean snd ) {
        UI.bmp_end_y = MainActivity.height +
                ( ( (form != null) ? form.height : UI.bmp_user_height ) / 2 );
        UI.bmp_state = 3;
        UI.misc_ui_task.setWait( true );
        if( ! UI.misc_ui_task.runing() )  UI.misc_ui_task.Start( 10 );
        else UI.misc_ui_task.TaskDelay( 10 );
    }

    // Returns true when the movement has reached (or passed) its target.
    public static boolean iterMoveForm() {
        // Each call moves a tenth of the remaining distance, truncated toward zero, but at least
        // bmp_min_dy. From 801 to 563 the first step is -23; under 100 px left, it moves a flat
        // 10.
        boolean res = true;  int dy = UI.bmp_end_y - UI.bmp_y;
        if( dy == 0 || bmp_state == 0 )  res = true;else {
            dy /= 10;
            if( Math.abs( dy ) < UI.bmp_min_dy ){
                if( UI.bmp_state == 1 )  dy =- UI.bmp_min_dy;
                if( UI.bmp_state == 3 )  dy = UI.bmp_min_dy;
            }
            UI.bmp_y += dy;
            // A show arrives only once y passes above bmp_end_y, and landing exactly on it is
            // caught next call by dy 0. A hide sets state 0 past the screen bottom, and the
            // following call returns true.
            if( ! ( UI.bmp_state == 1 && UI.bmp_y < UI.bmp_end_y ) ) {
                if( UI.bmp_state == 3 && UI.bmp_y > MainActivity.height )
                    UI.bmp_state = 0;
                res = false;
            }
        }
        return( res );
    }

}

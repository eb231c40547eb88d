/*
 * Runs the core of a small quest game on an offscreen bitmap that is always 800 game units wide.
 * Static setup loads the image and sound packs, nextScriptIteration advances the current script by
 * one step per call, and key and touch input go to dialogs, UI forms or the current scene's touch
 * handler. Scenes place people and things on a grid of cells: BuildWaveMap floods the cells a
 * person can reach, BuildTrack turns the flooded map into waypoints, and Track, a task, moves the
 * person along them on each tick. GameAPI wraps these into script actions such as walking,
 * speaking and taking or dropping things, and runs ExitFront_ first whenever a person is in the
 * front layer. Most state is static and shared, including the scratch matrix, canvas and paint, so
 * drawing helpers must not run interleaved.
 */
package com.zenrivan.testquest;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.zenrivan.testquest.Clouds.Cloud;
import com.zenrivan.testquest.MainActivity.Task;
import com.zenrivan.testquest.PicMan.ActiveAnimation;
import com.zenrivan.testquest.PicMan.Animation;
import com.zenrivan.testquest.PicMan.Garb;
import com.zenrivan.testquest.PicMan.ObjThing;
import com.zenrivan.testquest.PicMan.Person;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Random;

public class Game {
	final public static String SAVE_KEY_QUEST = "SAVE_KEY_QUEST_";
	final public static String SAVE_KEY_SOUND = "SAVE_KEY_SOUND";
	/**
	 * Side length in game pixels of one pathfinding cell. Every grid conversion in this file
	 * divides or multiplies by these values, so x 130 falls in column 6 before the scene margin is
	 * added.
	 */
	final public static int ai_cell_size_x = 20;
	final public static int ai_cell_size_y = 20;
	public static PackIMG pics, snds;
	public static Bitmap game_screen = null;
	public static Canvas canvas = null;
	/**
	 * Unlock flags for up to twelve quests. Init opens quest 0, reads quests 1-3 from saved
	 * settings and closes the rest. save_quest_enabled persists single entries under
	 * SAVE_KEY_QUEST plus the index.
	 */
	final public static boolean[] quest_enableds = new boolean[12];
	final public static Random rnd = new Random();	
	final public static Paint tmp_paint = new Paint();
	final public static Canvas tmp_canv = new Canvas();	
	public static int width,height;
	public static Sprite fon_menu_spr;
	public static Typeface main_font;
	/**
	 * Sound switch read from settings with default 1. While it is 0, playSound returns -1 without
	 * touching the pool.
	 */
	public static int sound = 0;
    /**
     * Id of the most recent stream started by playSound; stop_all_sounds counts down from it.
     */
    public static int last_stream_id;
	/**
	 * Pool sample ids, indexed like sound_files; slots skipped during loading keep 0.
	 */
	final public static int[] sounds_id = new int[100];
    public static SoundPool sound_pool;
    /**
     * Base volumes indexed by sound number. edit_volume multiplies the first 22 by four once, and
     * playSound clamps the result to 1, so 0.5 ends as 1.0 and 0.1 ends as 0.4.
     */
    final public static float[] sounds_vols = new float[] {
    	0.1f,0.5f,0.2f,0.01f,0.1f,0.05f,0.1f,0.1f,//8
    	0.1f,0.1f,0.03f,0.1f,0.1f,0.1f,0.1f,0.1f,//16
    	0.025f,0.1f,0.1f,0.01f,0.2f,0.1f,0.2f,0.2f//24
    };
    /**
     * File names inside the sound pack, looked up by position; the position is the number passed
     * to playSound, and a null entry reserves a number that has no file.
     */
    final private static String[] sound_files = {
		"click0.mp3",// 0
		"click1.mp3",
		"click2.ogg",
		null,
		null,
		null,
		
		"show_wind.mp3",// 6
		"hide_wind.mp3",
		null,
		null,
		"stuk.mp3",
		"wrong.mp3",
		
		"time.mp3",// 12
		"tada.mp3",
		null,
		"loss.mp3",
		null,
		null,
		
		"water.mp3",// 18
		"jump.mp3",
		"say.mp3",
		"take.mp3",
		"aplod.mp3",// 22
		null
	};
    /**
     * Maximum number of simultaneous streams in the pool; it is also how far stop_all_sounds walks
     * back from the last stream id.
     */
    final public static int SOUND_POOL_MAX_STREAMS = 3;
    /**
     * Result of the last script step. A value of -1 tells nextScriptIteration to fetch a fresh
     * script for the current mode and restart it at step 0.
     */
    public static int scr_res = -1;
    /**
     * Capacity of a Track's waypoint arrays, which limits how many cells BuildTrack may write.
     */
    public static final int MAX_TRACK_POINT = 120;
    /**
     * Unit steps right, down, left and up, used by WalkTo_ to walk around a square ring of cells.
     */
    final public static int[] napr_x = new int[] {1,0,-1,0};
    final public static int[] napr_y = new int[] {0,1,0,-1};	
    static MainActivity app;    
    /**
     * Hit area of the restart button in real screen pixels, not game units, because OnTouch tests
     * raw touch coordinates against it.
     */
    public static Rect ui_refresh_rect;
    public static Bitmap ui_refresh_bmp;
	public static String getResStr(int id) {
		return app.getResources().getText(id).toString();		
	}
	/**
	 * Writes one quest unlock flag and commits it synchronously; the in-memory quest_enableds
	 * array is not changed here.
	 */
	public static void save_quest_enabled(int nom, boolean b) {
		SharedPreferences.Editor ed = MainActivity.settings.edit();
        ed.putBoolean(SAVE_KEY_QUEST+String.valueOf(nom), b);
        ed.commit();		
	}
	private static int sounds_loaded = 0;
	/**
	 * Multiplies the base volumes of the loaded sounds by four. It must run only once, because a
	 * second pass would multiply them again.
	 */
	private static void edit_volume() {
		for (int i=0;i<sounds_loaded;i++) {
			sounds_vols[i]*= 4;
		}		
	}
	/**
	 * Only the first-call branch does any work. It sets the sounds tied to animation indexes 1-6,
	 * creates the pool, reads each file's offset and size from the pack table, and loads each
	 * sound straight from the SNDS.bin descriptor at the asset start offset plus the entry offset.
	 * snds is dropped after the table is read, so Init must create it just before this call. IO
	 * failures are printed and leave the sounds unloaded.
	 */
	public static void InitSound(boolean first) {
		try {
			AssetFileDescriptor afd = MainActivity.assets.openFd("SNDS.bin");
		    FileDescriptor fd = afd.getFileDescriptor();
		    long s_off = afd.getStartOffset();
			if (first) {
				PicMan.animations_sounds[1] = -1;
				PicMan.animations_sounds[2] = -1;
				PicMan.animations_sounds[3] = 10;
				PicMan.animations_sounds[4] = 17;
				PicMan.animations_sounds[5] = 6;
				PicMan.animations_sounds[6] = 19;
				sound_pool  = new SoundPool(SOUND_POOL_MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
				// Each row holds the offset and then the size for the matching name in
				// sound_files. An offset below 0 leaves that slot unloaded.
				int[][] os = snds.get_offsets_and_sizes(sound_files);
				snds = null;
				for (int i=0;i<os.length;i++) {
					if (os[i][0] > -1) {
						sounds_id[i] = sound_pool.load(fd,os[i][0]+s_off,os[i][1], 1);
					}
				}
				sounds_loaded = 22;
				edit_volume();				
			}			
		} catch (IOException e) {e.printStackTrace();}		
	}
    /**
     * Plays sound snd at its clamped volume with the given loop count and rate; SoundPool treats a
     * loop count of -1 as looping until stopped. Returns the stream id, or -1 while sound is off.
     */
    public static int playSound(int snd, int repeat,float speed){
    	if (sound == 0) return -1;
		float vol = sounds_vols[snd];
		if (vol > 1) vol = 1; 
		last_stream_id =sound_pool.play(sounds_id[snd], vol, vol, 0, repeat, speed);
    	return last_stream_id;
    }	
    /**
     * Stops the last stream and the SOUND_POOL_MAX_STREAMS ids below it, on the basis that ids
     * rise by one per play. With last_stream_id 10 it stops 10, 9, 8 and 7; ids of 0 or less are
     * skipped.
     */
    public static void stop_all_sounds() {
    	int tmp;
    	for (int i=0;i<SOUND_POOL_MAX_STREAMS+1;i++) {
    		tmp = last_stream_id-i;
    		if (tmp > 0) sound_pool.stop(tmp);
    	}
    }
 
	public static void onDestroy() {
	}
	/**
	 * Runs one step of the current script. The value the step returns decides what the next call
	 * does: any value keeps going, while -1 reloads the script for ScriptManager.script_mode.
	 */
	public static void nextScriptIteration() {
		if (scr_res == -1) {
			ScriptManager.tek_script = ScriptManager.getScript(ScriptManager.script_mode);
			ScriptManager.ip = 0;
		}
		scr_res = ScriptManager.tek_script.run.run();
	}	
	/**
	 * Fixes the logical width at 800 and derives the height from the screen aspect ratio, so a
	 * 1920x1080 screen gives 1080 / (1920 / 800) = 450. All scene drawing goes into this bitmap.
	 */
	public Game(MainActivity gameActivity){
		app = gameActivity;
        width = 800;
        height =  (int) (MainActivity.height*1.0f/(MainActivity.width*1.0f/width));		
		game_screen = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	    canvas = new Canvas(game_screen);       		
	}
	public void surfaceDestroyed() {
	}
	public static boolean OnKey(int key) {
		// In SCM_MENU_LEVELS, any key goes back to the main menu.
		if (ScriptManager.script_mode == ScriptManager.SCM_MENU_LEVELS) {
			MainActivity.reset_all_tasks = ScriptManager.SCM_MAIN_MENU;
			MainActivity.avar_next_scm();			
			// Clearing scr_res makes the next nextScriptIteration load the script of the newly
			// selected mode.
			scr_res = -1;
			return true;
		} else 
		if (ScriptManager.script_mode >= ScriptManager.SCM_QUEST_0) {
			// Code 31337 returns to the main menu through the stop-game mode, leaving the target
			// mode in tmp_int[0]. Code 31338 calls bmd.showFullScreen and then restarts the
			// current quest number. Only these two paths return true during a quest.
			if (key == 31337 || key == 31338) {
		        if (key == 31337) {
		        	ScriptManager.tmp_int[0] = ScriptManager.SCM_MAIN_MENU;
		        	MainActivity.reset_all_tasks = ScriptManager.SCM_STOP_GAME;				
				}
		        if (key == 31338) {
		            MainActivity.bmd.showFullScreen();
			        MainActivity.reset_all_tasks = ScriptManager.get_scm_quest_from_nom(GameAPI.tek_nom_quest);
		        }    		
				MainActivity.avar_next_scm();			
				scr_res = -1;
				return true;
			} 
	        // During a quest, any other key asks about leaving through the UI thread and is
	        // reported as unhandled.
	        app.runOnUiThread(MainActivity.run_exit_dialog);					
		}
		return false;
	}
	/**
	 * Only presses are handled, and the return value tells whether something used the touch.
	 * During a quest the restart button is checked first. Otherwise an open form of task kind 5
	 * gets the touch while the UI panel is in state 2, with y shifted by the panel offset and the
	 * coordinates made form-relative. Failing that, the scene handler gets the touch while a
	 * script waits for the user.
	 */
	public static boolean OnTouch(int tx, int ty, int action) {
		MainActivity.Task tsk;
		if (action == MotionEvent.ACTION_DOWN) {
			if (ScriptManager.script_mode >= ScriptManager.SCM_QUEST_0 && ui_refresh_rect.contains(tx, ty)) {
				app.runOnUiThread(MainActivity.run_restart_dialog);
				return true;
			} else {
				tsk = MainActivity.getFirstTasks(5);
				if (tsk != null && UI.bmp_state == 2) {
					UIForm frm = (UIForm) tsk;
					int tmp_y = ty - UI.bmp_y;
					if (frm.contains(tx,tmp_y)) return frm.onTouch(tx-frm.x, tmp_y-frm.y);
				}
				if (GameAPI.wait_user) {
					if (GameAPI.tek_scene.on_touch_run != null) {
						// Screen pixels are divided by the scale factors to get game units, and
						// the background strip height is subtracted, so y is measured from the top
						// of the floor, like object y1.
						return GameAPI.tek_scene.on_touch_run.run(
							(int)(tx * 1.0f / MainActivity.x_scal),
							(int)(ty * 1.0f / MainActivity.y_scal - GameAPI.tek_scene.fon_height)
						);
					}
				}
			}
		}		
		return false;
	}
	/**
	 * Recycles a bitmap at most once. Null and already recycled bitmaps are ignored, so free
	 * methods may pass any field.
	 */
	public static void recicleBmp(Bitmap bmp) {
		if (bmp == null) return;
		if (!bmp.isRecycled()) bmp.recycle();
	}
	/**
	 * Walks a person in the front layer off the screen edge on its own half and back into the
	 * scene: x1 above 400 exits right. On the first run the person turns around and the walk
	 * animation starts, and each tick moves the person 4 px. Past the edge, the task looks for a
	 * free column at that side, leaves the front layer, hides the person and restarts with a 1000
	 * ms delay. The next tick sees the person hidden, shows it and stops the task. Callers chain
	 * their real action through onStop.
	 */
	public static MainActivity.Task ExitFront_(final GamePerson obj) {
		final int side = obj.x1 > width/2 ? 1 : 0;
		final MainActivity.Task tsk = new MainActivity.Task();
		tsk.obj = obj;
		tsk.TaskDelay(50);
		final ActiveAnimation activ_anim = PicMan.getFreeActiveAnimation();
		activ_anim.Set(obj, select_anim_for_walk(obj), -1);
		tsk.onFirstRun = new Runnable() {@Override
			public void run() {
				obj.mirror = !obj.mirror;
				activ_anim.Start();				
				activ_anim.setWait(tsk.getWait());
			}
		};
		tsk.run =new Runnable() {@Override
			public void run() {
				if (obj.visible == false) {
					obj.visible = true;
					tsk.Stop(false);
				} else {
					boolean end = false;
					if (side == 0) {//going left
						obj.SetPositionAbsolut(obj.x1-4, obj.y1);
						if (obj.x1 < -150) {
							end = true;
						}
					} else {//going right
						obj.SetPositionAbsolut(obj.x1+4, obj.y1);
						if (obj.x1 > width) {
							end = true;
						}                   
					}
					if (end) {
						activ_anim.Stop(false);
						// Searches from the middle row downward for a spot in the side margin. The
						// result is in cells, so the column is turned back into pixels by removing
						// the left margin width.
						int[] res = obj.FindSidePosition(obj.scene, side, obj.scene.cell_col_y/2); 
						if (res != null) {
							obj.needCalcCollised = true;
							obj.front = 0;
							obj.visible = false;
							int x_ = res[0]*ai_cell_size_x-obj.scene.add_width_x1;
							int y_ = res[1]*ai_cell_size_y;
							obj.SetPositionAbsolut(x_,y_);
							tsk.StartDelay(1000);
						}
					}
				}					
			}
		};
		tsk.Start();
		tsk.setWait(true);
		return tsk;		
	}
	/**
	 * Snaps the target to a reachable cell and starts the person's own Track toward it. x is in
	 * floor pixels without the margin, so the left margin columns are added to get wave-map
	 * columns. If the target cell is blocked, square rings of radius 1, 2 and so on around it are
	 * scanned, and the first reachable cell becomes the target. The search returns null once the
	 * radius reaches the row count. Passing build_wave_map false reuses a map already flooded from
	 * this person.
	 */
	public static MainActivity.Task WalkTo_(GamePerson man, int x,int y, boolean build_wave_map) {
		final int cell_x = x/ai_cell_size_x+man.scene.add_cell_x1;
		final int cell_y = y/ai_cell_size_y;
		if (build_wave_map) man.scene.BuildWaveMap(man, null);
		boolean ok = man.scene.wave_map[cell_x][cell_y] >=0;
		int level = 1;
		while (ok == false) {						
			int tx = cell_x - level;
			int ty = cell_y - level;
			// Each ring starts at its top-left corner, and each of its four sides takes 2*level
			// steps along napr, checking after each move. Radius 1 therefore visits the eight
			// neighbours clockwise, starting with the cell directly above the target and ending at
			// the top-left corner.
			for (int i=0;i<4;i++) {
				for (int j=0;j<level*2;j++) {
					tx+=napr_x[i];
					ty+=napr_y[i];
					if (tx >=0 && ty >=0 && tx < man.scene.cell_col_x && ty < man.scene.cell_col_y && man.scene.wave_map[tx][ty] >= 0) { 
						ok = true; break;
					}
				}
				if (ok) break;
			}
			if (ok) {
				x = tx*ai_cell_size_x-man.scene.add_width_x1;
				y = ty*ai_cell_size_y;					
			} else {
				level++;
				if (level >= man.scene.cell_col_y) return null; 
			}
		}
		// BuildTrack expects wave_map to be flooded from this person, which either the first step
		// or the caller has already done.
		man.scene.BuildTrack(man.track,x,y);
		man.track.setWait(true);
		man.track.obj = man;
		man.track.Start();
		return man.track;		
	}	
	/**
	 * Must run after the Game constructor, because sizes use width and height, and before any
	 * scene or sound is used. Loads saved unlocks and the sound switch, opens the three asset
	 * packs, and builds the UI pieces, the sound pool, the menu background and the restart button.
	 * It then creates the menu scene, which has no objects, and enters main menu mode.
	 */
	public static void Init() {		
		quest_enableds[0] = true;
		for (int i=1;i<12;i++) {
			quest_enableds[i] = i<4 ? MainActivity.settings.getBoolean(SAVE_KEY_QUEST+String.valueOf(i), false) : false;
		}
		sound = MainActivity.settings.getInt(SAVE_KEY_SOUND, 1);
	    smooth_paint.setAntiAlias(true);
	    smooth_paint.setFilterBitmap(true);
	    PicMan.pimg = new PackIMG(MainActivity.assets,"IMG.bin",true);
		pics = new PackIMG(MainActivity.assets,"PICS.bin",false);
		snds = new PackIMG(MainActivity.assets,"SNDS.bin",false);
		final String[] pics_names = new String[] {"mainmenu.jpg","ui_keyb_back.png","ui_refresh.png","under_con.png"};
		// Indexes follow pics_names: 0 is the menu background, 1 the keyboard backdrop, 2 the
		// restart icon and 3 the under_con picture.
		final Bitmap[] tmp_bmps = pics.getImages(pics_names,false);
		UI.init_ui(tmp_bmps[1],tmp_bmps[3]);
		UIForm.Init();	
		Clouds.InitClouds();
		InitSound(true);
		fon_menu_spr = new Sprite();
		fon_menu_spr.bmp = tmp_bmps[0];
		fon_menu_spr.setSize(width, height);
		// The restart button is scaled to 13% of the real screen height, so on a 1080-pixel screen
		// it is 140 pixels tall in the top-right corner.
		final float ui_ref_size = MainActivity.height * 0.13f;
		float ui_ref_scal = ui_ref_size / tmp_bmps[2].getHeight(); 
		ui_refresh_bmp = create_scaled_bmp(tmp_bmps[2],ui_ref_scal, ui_ref_scal,true);
		ui_refresh_rect = new Rect();
		ui_refresh_rect.set((int)(MainActivity.width-ui_ref_size),0,MainActivity.width,(int)ui_ref_size);
	    // Zero margins and max_objs 0 give a scene with no object array and no wave map; it only
	    // draws the menu background through individualDraw.
	    GameAPI.scene_main_menu = new Scene(0, 0, 0, 0, null);
	    GameAPI.scene_main_menu.individualDraw = new Runnable() {@Override
			public void run() {
	    	tmp_matrix.setScale(fon_menu_spr.scal_x, fon_menu_spr.scal_y);
			canvas.drawBitmap(fon_menu_spr.bmp,tmp_matrix, null);	    		
	    }};
	    PicMan.Init(app);
	    GameAPI.sleep_task.prioritet = 1;
	    ScriptManager.script_mode = ScriptManager.SCM_MAIN_MENU;
	    MainActivity.bmd.loadFullScreen();				
	}

	/**
	 * Renders source into a new ARGB bitmap scaled by the given factors, truncating the size, so
	 * 101 px at 0.5 gives 50 px. Uses the shared tmp_matrix and tmp_canv, which other helpers also
	 * reconfigure, and recycles source when asked.
	 */
	public static Bitmap create_scaled_bmp(Bitmap source_bmp,float scal_x, float scal_y,boolean recycle_old) {
		tmp_matrix.setScale(scal_x, scal_y);
		int new_w = (int) (source_bmp.getWidth()*scal_x);
		int new_h = (int) (source_bmp.getHeight()*scal_y);
		Bitmap new_bmp = Bitmap.createBitmap(new_w,new_h,Bitmap.Config.ARGB_8888);	
		tmp_canv.setBitmap(new_bmp);
		tmp_canv.clipRect(0, 0, new_bmp.getWidth(), new_bmp.getHeight(), Region.Op.REPLACE);
		tmp_canv.drawBitmap(source_bmp, tmp_matrix, null);
		if (recycle_old) source_bmp.recycle();
		return new_bmp;
	}
	final public static Matrix tmp_matrix = new Matrix();
    final public static Paint smooth_paint = new Paint();
    private static final RectF shadow_rect = new RectF();
    final public static MiscActionTask miscActionTask = new MiscActionTask();
	/**
	 * Returns false when any running kind-3 animation task on obj uses one of the given tracks.
	 * The task array from getTasks is read up to its first null entry, and a null array means
	 * there are no animations.
	 */
	public static boolean is_freeAnimTracks(GamePerson obj,int[] mass) {
		MainActivity.Task[] tsks = MainActivity.getTasks(obj,3);
		if (tsks == null) return true;
		ActiveAnimation aa;
		for (int n=0; tsks[n] != null; n++) {
			aa = (ActiveAnimation) tsks[n];
			if (aa.is_busy_tracks(mass)) return false;
		}
		return true;		
	}
	/**
	 * Chooses among three walk animations. Index 0 is used for figures with fewer than two hands,
	 * or when the chosen animation cannot play (testAnimation above 0). Otherwise index 1 is used,
	 * or index 2 with a one-in-five chance when both hand frames (kadrs 3 and 5) are 1 or 2, no
	 * big thing is carried and no kind-3 animation is running.
	 */
	public static Animation select_anim_for_walk(GamePerson obj) {
		Animation anim;					
		boolean enbl_hnds;
		if (obj.picman.col_hands < 2) anim = PicMan.walk_anim[0];
		else {
			int[] k = obj.picman.kadrs;
			enbl_hnds = !obj.picman.have_big_thing() && ( k[3] == 1 || k[3] == 2) && ( k[5] == 1 || k[5] == 2);
			if (enbl_hnds) enbl_hnds = MainActivity.getTasks(obj, 3)==null;
			if (enbl_hnds && rnd.nextInt(5) == 1) {
				anim = PicMan.walk_anim[2];	
			} else {
				anim = PicMan.walk_anim[1];					
			}
			if (obj.picman.testAnimation(anim) > 0) anim = PicMan.walk_anim[0];
		}
		return anim;
	}
    	
	
	/**
	 * Background idle task that makes random people blink, glance or turn. Each cycle picks a mode
	 * through PicMan.rnd2 using the misc_rnds weights and applies the change to a random eligible
	 * person in the current scene. It then waits and, in a second phase, undoes the change if that
	 * is still allowed. Finally it idles for idle_delay and picks again.
	 */
	static class MiscActionTask extends MainActivity.Task {
		private static final int[] eye_tracks = new int[] {7};
		/**
		 * Relative weights of modes 0, 1 and 2, as passed to PicMan.rnd2.
		 */
		final static int[] misc_rnds = new int[] {200,40,2};
		private int mode = -1;
		private int phase = 0;
		private int idle_delay;
		/**
		 * Eligibility per mode. Values 1 and 2 need an eye part, open eyes and eye track 7 free of
		 * animations. Value 3 needs the person on the floor layer, looking at nothing, in frame 0
		 * and with no tasks at all. Any other value fails.
		 */
		private static boolean test(int usl, GamePerson gp) {
			boolean res = true;
			if (usl == 1) {
				res = gp.picman.bt9[7] != null && gp.picman.getEyeKadr(false) != 0 && Game.is_freeAnimTracks(gp, eye_tracks);
			} else if (usl == 2) {
				res = gp.picman.bt9[7] != null && gp.picman.getEyeKadr(false) != 0 && Game.is_freeAnimTracks(gp, eye_tracks);				
			} else if (usl == 3) {
				res = gp.front == 0 && gp.look_obj == null && gp.picman.kadrs[0] == 0 && MainActivity.getTasks(gp,-1) == null;
			} else res = false;
			return res;
		}
		private static GamePerson getRandomPerson(Scene sc, int usl) {
			// Scratch array as long as the object count, so every person fits; persons are the
			// objects with vid 1.
			GamePerson[] gps = new GamePerson[sc.col_obj];
			int col_gps = 0;
			for (int i=0; i<sc.col_obj;i++) {
				if (sc.objs[i].vid != 1) continue;
				GamePerson gp = (GamePerson) sc.objs[i]; 
				if (gp.visible && test(usl,gp)) {
					gps[col_gps] = gp;
					col_gps++;
				}
			}
			if (col_gps == 0) return null;
			return gps[rnd.nextInt(col_gps)];
		}
		/**
		 * Clearing the mode and the target makes a later restart begin with a fresh pick.
		 */
		public void Stop(boolean avar) {
			mode = -1;
			phase = 0;
			obj = null;
			super.Stop(avar);
		}
		public MiscActionTask(){
			super();
			vid = 2;
			prioritet = 1;
			idle_delay = 1000;
			TaskDelay(idle_delay);
			run = new Runnable() {@Override
				public void run() {
					// A target that was freed or removed since phase 0 forces a new pick.
					if (obj == null || obj.picman == null) mode = -1;
					if (mode == -1) {mode = PicMan.rnd2(misc_rnds,misc_rnds.length); phase = 0;}
					// Mode 0 is a blink: the eyes close for 200, 400 or 600 ms and then return to
					// the default eye frame.
					if (mode == 0) {
						if (phase == 0) {
							obj = getRandomPerson(GameAPI.tek_scene,1);
							if (obj == null) {mode = -1; return;}
							obj.picman.setEyeKadr(false,(byte) 0);
							obj.picman.need_rebuild = true;
							int tim = (rnd.nextInt(3) + 1) * 200;
							TaskDelay(tim);
							phase++;
							return;
						} else if (phase == 1) {
							obj.picman.setEyeKadr(false,(byte)obj.picman.getEyeKadr(true));
							obj.picman.need_rebuild = true;
						}
					}
					// Mode 1 is a glance: the pupils jump to a different random frame from 0 to 3
					// for 600 to 1800 ms. The loop rerolls until the new frame differs from the
					// current one.
					if (mode == 1) {
						if (phase == 0) {
							obj = getRandomPerson(GameAPI.tek_scene,2);
							if (obj == null) {mode = -1; return;}
							int k;
							int tmp = obj.picman.getPupilKadr(false);
							while (true) {
								k = Game.rnd.nextInt(4);
								if (k != tmp) break;
							}
							obj.picman.setPupilKadr(false,(byte)k);
							obj.picman.need_rebuild = true;
							int tim = (rnd.nextInt(3) + 1) * 600;
							TaskDelay(tim);
							phase++;
							return;
						} else if (phase == 1) {
							if (test(2,obj)) {
								byte tmp = (byte) obj.picman.getPupilKadr(true);
								obj.picman.setPupilKadr(false,tmp);
								obj.picman.need_rebuild = true;
							}
						}
					}
					// Mode 2 turns a person around. It is never used in quest 2, and the flip is
					// undone only if the person still passes the idle test.
					if (mode == 2) {
						if (phase == 0) {
							if (ScriptManager.script_mode == ScriptManager.SCM_QUEST_2) {mode = -1; return;}
							obj = getRandomPerson(GameAPI.tek_scene,3);
							if (obj == null) {mode = -1; return;}
							obj.mirror = !obj.mirror;
							int tim = (rnd.nextInt(3) + 1) * 600;
							TaskDelay(tim);
							phase++;
							return;
						} else if (phase == 1) {
							if (test(3,obj)) {
								obj.mirror = !obj.mirror;
							}
						}						
					}
					// Every path that reaches this point ends the cycle. The phase 0 branches
					// return early instead, so the next run enters phase 1.
					TaskDelay(idle_delay);
					mode = -1;
				}
			};
		}
		
	}
	/**
	 * A walking, talking character drawn by PicMan. Its footprint is sized from the figure images,
	 * and it owns one Track that is reused for every walk.
	 */
	static class GamePerson extends BaseObject {
        Bitmap[] dop_kadrs;
		/**
		 * Kept within 0..4 by addMood; GameAPI maps it to mouth and eye frames.
		 */
		private int mood;
        /**
         * Position saved when a Track starts walking.
         */
        int pred_x1;
        int pred_y1;
        public float say_sound_speed;
        Track track;
        int speed_walk = 5;
        Clouds.Cloud cloud = null;
        int say_speed = 70;
        BaseObject look_obj = null;
        int[] leg_sounds = new int[] {-1,-1,-1};
        PicMan picman;
		/**
		 * Adds m and clamps the result to 0..4, so mood 3 plus 5 gives 4.
		 */
		private void addMood(int m) {
			mood+=m;
			if (mood < 0) mood = 0;
			if (mood > 4) mood = 4;
		}
		public void reset() {
			mood = 2;			
			front = 0;
			look_obj = null;
			link_obj = null;
			picman.ResetKadrsToDefs(true);			
		}
		/**
		 * Serialises the figure, then '#', the first held thing, '#' and the second held thing. An
		 * empty hand leaves its part empty.
		 */
		public String toString() {
			String res = "";
			res +=  picman.toString();
			res += "#";
			ObjThing ot;
			for (int i=0;i<2;i++) {
				ot = picman.getThing(i);
				if (ot != null && ot.game_thing != null) res += ot.game_thing.toString();
				if (i != 1) res += "#";
			}
			return res;			
			
		}
        public GamePerson(int soc_dat, Person prs,Garb grb,GameThing th0, GameThing th1) {
        	super(null);
        	ObjThing ot0 = th0 != null ? th0.obj_thing : null;
        	ObjThing ot1 = th1 != null ? th1.obj_thing : null;
        	picman = new PicMan(prs,grb,ot0,ot1);
        	init_();
        }
        /**
         * Shared counter that gives each new person a slightly different speech playback rate:
         * 1.0, 1.05, 1.10 and so on, back to 1 once it passes 1.3. A male value of 2 adds 0.5 to
         * that person's own rate.
         */
        private static float var_say_sound_speed = 1;
        private void init_() {
        	mood = 2;
        	vid = 1;
        	have_shadow = true;
            track = new Track(this);
            recalc_wh();
            say_sound_speed = var_say_sound_speed;
            if (picman.male == 2) say_sound_speed += 0.5f;
            var_say_sound_speed += 0.05f;
            if (var_say_sound_speed> 1.3f) var_say_sound_speed = 1;
        }
        /**
         * Unless dont_free is set, releases the figure, the extra frame bitmaps and the held
         * references, then the base bitmap.
         */
        public void free() {
        	if (dont_free) return;
        	if (picman != null) {
        		picman.free();
        		picman = null;
        	}
        	if (dop_kadrs != null) {
        		for (int i=0;i<dop_kadrs.length;i++) {
        			Game.recicleBmp(dop_kadrs[i]);
        			dop_kadrs[i] = null;
        		}
        	}
        	dop_kadrs = null;
        	look_obj = null;
        	track = null;
        	cloud = null;
        	super.free();
        }
        
        /**
         * Turns toward obj, or toward look_obj when obj is null, and sets the pupils to frame 3;
         * facing only changes on the floor layer. With look_obj_too, an idle person being looked
         * at looks back. That call passes false, so the exchange stops after one step.
         */
        public void lookOn(BaseObject obj, boolean look_obj_too) {
        	if (obj == null) obj = look_obj;
        	if (obj == null) return;
			picman.setPupilKadr(false, (byte) 3);
			if (front == 0) mirror = x1 > obj.x1;
			if (look_obj_too && obj.vid == 1) {
				GamePerson gp = (GamePerson) obj;
				if (gp.picman.kadrs[0] == 0 && gp.track.runing() == false && (gp.look_obj == null || gp.look_obj == this)) {
					gp.lookOn(this, false);					
				}
			}        	
        }

		/**
		 * Sizes the footprint in whole cells. Width is the body image width rounded up to cells
		 * with a minimum of three, so 45 px gives 60 and 70 px gives 80. Height is tpars[0][1]
		 * rounded up, or one cell when that value is absent. draw_dy is the height, minus half the
		 * spare height, minus main_bmp_h; tpars 30 gives height 40 and draw_dy 35 - main_bmp_h.
		 * draw_dx1 and draw_dx2 centre the image for normal and mirrored drawing.
		 */
		private void recalc_wh() {
			double tmp;
			
			tmp = Math.ceil(picman.imgs_w[1][0]*1.0f/Game.ai_cell_size_x);
			if (tmp < 3) tmp = 3;
			width =  (int) (tmp * Game.ai_cell_size_x);
			if (picman.tpars[0].length > 1 && picman.tpars[0][1] > 0 ) {
				height = (int) ( Math.ceil(picman.tpars[0][1]*1.0f/Game.ai_cell_size_y) * Game.ai_cell_size_y);
				draw_dy = height-(height-picman.tpars[0][1])/2  - picman.main_bmp_h;
			} else {
				height = Game.ai_cell_size_y;
				draw_dy = height/2  - picman.main_bmp_h;
			}
			draw_dx1 = (width/2  - picman.center_x);
			draw_dx2 = (width/2 + picman.center_x);			
			x2 = x1+width;
			y2 = y1+height;		
			              
		}
		public void setBmp(Bitmap b) {
			super.setBmp(b);
			recalc_wh();
		}
        public void clearHand(int hnd) {
        	picman.clearHand(hnd);        	
        }
        /**
         * Plays sound 10 and empties the hand. The thing is placed at the person's spot, or at
         * crds, only when the person is visible, in a scene, on the floor layer and on screen;
         * otherwise the thing is freed. to_def restores that hand's default frame, kadrs 3 for
         * hand 0 and kadrs 5 for hand 1.
         */
        private void dropThing(int hnd, boolean to_def, float[] crds) {
            ObjThing ot = picman.getThing(hnd);
            if (ot != null) {
            	Game.playSound(10, 0, 1);
            	clearHand(hnd);
                if (scene != null && front == 0 && !(x1+width < 0) && !(x1 > Game.width) && !(y1> scene.height) && visible) {
                    if (crds == null ) {
                        ot.game_thing.SetPositionAbsolut(x1, y1);					
                    } else {
                        ot.game_thing.SetPositionAbsolut(crds[0],crds[1]);					
                    }
                    scene.addGameObject(ot.game_thing);
                    if (to_def) picman.kadrs[ hnd == 0 ? 3 : 5] = picman.getDefKadr(hnd == 0 ? 3 : 5);					        					
                } else {
                    ot.game_thing.free();
                }
            }        	
        }
        /**
         * Moves th from the current scene into hand hnd; removing it through GameAPI.tek_scene
         * requires th to be in the current scene. PicMan.SetThing returns up to two things it
         * displaced. These are placed at the person's spot under the same on-screen conditions as
         * dropThing, or freed.
         */
        public void setThing(int hnd,GameThing th,boolean to_def) {
            if (th.scene != null) GameAPI.tek_scene.deleteGameObject(th);    	        	
            ObjThing[] ths = picman.SetThing(hnd,th.obj_thing);
            if (to_def) {
            	picman.kadrs[3] = picman.getDefKadr(3);
            	picman.kadrs[5] = picman.getDefKadr(5);            	
            }
            if (scene != null && front == 0 && !(x1 < 0) && !(x1 > Game.width) && !(y1> scene.height) && visible ) {
            	for (int i=0;i<2;i++) {
                    if (ths[i] != null) {
                        ths[i].game_thing.SetPositionAbsolut(x1, y1);
                        scene.addGameObject(ths[i].game_thing);
                    }            		
            	}            	
            } else {
            	for (int i=0;i<2;i++) {
                    if (ths[i] != null) ths[i].free();            		
            	}        
            }        	
        }
		/**
		 * Returns four anchor values for a speech cloud, relative to the footprint. n is image
		 * part 2 when present and part 1 otherwise. cx, cy and cw come from part 7 when it exists,
		 * or from half the width and a quarter of the height of part n. res[0] is half the
		 * footprint width. res[1] starts at half the footprint height, subtracts the top image
		 * height and adds part n's y offset plus cy. res[2] and res[3] both start from tmp, part
		 * n's left edge: res[2] adds 1.1 times part n's width and res[3] adds cx minus half of cw.
		 */
		public int[] getCordsForTextCloud() {
			int[] res = new int[4];
			int n; int cx,cy,cw;
			cw = 0;
			n = picman.bt9[2] == null ? 1 : 2;
			if (picman.bt9[7] != null) {
				cx =picman.tails_dx[7];
				cy =picman.tails_dy[7];
				cw =picman.imgs_w[7][0];
			} else {
				cx = (int) (0.5f*picman.imgs_w[n][0]);
				cy = (int) (0.25f*picman.imgs_h[n][0]);
			}
			res[0] = width /2;
			res[1] = height /2 - picman.imgs_h[0][0]+picman.tails_dy[n] + cy;

		    int tmp = width /2 - picman.tails_dx[1]-picman.imgs_w[1][0]/2+picman.tails_dx[n];
            res[2] = tmp + (int) (1.1f*picman.imgs_w[n][0]);
		    res[3] = tmp + cx-cw/2;
			return res;		
		}
        /**
         * Finds a column in one side margin of scene sc where this person's footprint fits, and
         * returns {column, row} in wave-map cells, or null. The left column is the inner edge of
         * the margin minus the footprint width, clamped to 0; the right column is the first column
         * of the right margin, pulled in until the footprint fits. Rows are scanned from y_cell
         * downward, and tall persons start no higher than the middle row. If no row fits, the
         * other side is tried once.
         */
        public int[] FindSidePosition (final Scene sc, int side, int y_cell) {
            GamePerson tgp = null;
            if ( this.scene == sc ) tgp = this;
            sc.BuildWaveMap(tgp,null);
            int cell_w = Math.round(width / Game.ai_cell_size_x);
            int cell_h = Math.round(height / Game.ai_cell_size_y);
            int col_iter = 0;
            if (height > Game.ai_cell_size_y) {
                int tmp = sc.cell_col_y /2;
                if (y_cell < tmp) y_cell = tmp;
            }
            boolean ok;
            while (true) {
                int left_x;
                if (side == 0) {
                    left_x = sc.add_cell_x1 - cell_w;
                    if (left_x < 0) left_x = 0;
                } else {
                    left_x = sc.cell_col_x - sc.add_cell_x2;
                    if (  left_x + cell_w > sc.cell_col_x ) left_x = sc.cell_col_x - cell_w;
                }
                int i;
                // For a person in the scene the wave map already marks the cells its footprint
                // does not fit from, so its own cell is checked; otherwise the whole footprint.
                int right_x = left_x;
                if (tgp == null) right_x += cell_w; else right_x++;
                ok = false;
                i = y_cell;
                while ( i < sc.cell_col_y - cell_h + 1) {
                    ok = true;
                    int bottom_y = i; 
                    if (tgp == null) bottom_y += cell_h; else bottom_y++;
                    for (int y=i;y<bottom_y;y++) {
                        for (int x=left_x;x<right_x;x++) {
                            // Both -2 and -3 reject a cell: -3 is occupied, and -2 was flooded but
                            // the footprint did not fit there.
                            if (sc.wave_map[x][y] < -1) {
                                ok = false; break;
                            }
                        }
                        if (!ok) break;
                    }
                    if (ok) break;
                    i++;
                }
                if (ok) return new int[] {left_x, i};
                col_iter++;
                if ( col_iter > 1 ) { return null; }
                // try the other side once
                if (side == 0) side++;
                else side--;
            }
        }
		
	}
	/**
	 * A pick-up item that wraps a PicMan.ObjThing, which links back through game_thing. It has vid
	 * 2, casts a shadow and is left out of collision maps.
	 */
	static class GameThing extends BaseObject {
		public PicMan.ObjThing obj_thing;		
		public GameThing(String str) {
			super(null);
			obj_thing = new PicMan.ObjThing(str);
			init_(null);
		}
		public GameThing(PicMan.Thing th_) {
			super(null);
			obj_thing = new PicMan.ObjThing(th_);
			init_(null);
		}
		public GameThing(PicMan.Thing th_, boolean mrr) {
			super(null);
			obj_thing = new PicMan.ObjThing(th_);
			init_(new boolean[] {mrr});
		}
		public String toString() {return obj_thing.toString();}
		private void init_(boolean[] mrr) {
			obj_thing.game_thing = this;
			needCalcCollised = false;
            have_shadow = true;
			vid = 2;
			setBmp(obj_thing.getBmp());
			draw_dx1 = 0;
			if (mrr == null) {
				// With no choice given, a bitmap taller than it is wide is drawn mirrored, unless
				// the thing is of vid 9.
				mirror = bmp_height <= bmp_width ? false : (obj_thing.vid == 9 ? false : true);
			} else mirror = mrr[0];
            // The footprint is a strip at most one cell high: its height is half the bitmap
            // height, capped at 20, and draw_dy lifts the image so the strip sits at the middle of
            // the footprint. A 30x50 bitmap gives width 30, height 20 and draw_dy -40. Mirrored
            // things use the swapped bitmap size and draw from draw_dx2.
            if (mirror == false) {
                width = bmp_width;
                height = Math.min(bmp_height / 2, 20);
                draw_dy = height / 2 - bmp_height;
                draw_dx2 = 0;
            } else {
                width = bmp_height;
                height = Math.min(bmp_width / 2, 20);
                draw_dy = height / 2 - bmp_width;
                draw_dx2 = width;
            }			
		}
		public void free() {
			if (dont_free) return;
			if (obj_thing != null) {
				obj_thing.free();
				obj_thing = null;
			}
		}						
	}  
	/**
	 * Waypoint walk for one person. BuildTrack fills x, y and col, and Start begins ticking. Each
	 * run moves the person one fixed step toward x[pos], y[pos], and the task stops itself after
	 * the last point.
	 */
	static class Track extends MainActivity.Task {
		private int col = 0;
		private int pos = -1;
		private float speed_x=0, speed_y=0;
		private int[] x = new int[MAX_TRACK_POINT];
		private int[] y = new int[MAX_TRACK_POINT];
		private ActiveAnimation aanim;
		private int link_sound_id;
		public Track(final GamePerson owner) {
			super();
			prioritet = 1;
			obj = owner;
			vid = 1;				
			run = new Runnable() {@Override
				public void run() {
					float dx = x[pos]-obj.x1;
					float dy = y[pos]-obj.y1;
					float mdx = Math.abs(dx);
					float mdy = Math.abs(dy);
					// At the start of a segment, the axis with the larger distance moves
					// speed_walk per tick and the other axis is scaled to keep a straight line.
					// For example, dx 30, dy -10 and speed 5 give steps of 5 and -1.67.
					if (speed_x == 0 && speed_y == 0) {
						if (mdx > mdy) {
							speed_x = obj.speed_walk;
							speed_y = speed_x*mdy/mdx;
						} else {
							speed_y = obj.speed_walk;
							speed_x = speed_y*mdx/mdy;
						}
						if (dx < 0) speed_x = -speed_x;
						if (dy < 0) speed_y = -speed_y;
						if (dx == 0) speed_x = 0;
						if (dy == 0) speed_y = 0;
					}
					// Within one step on both axes, the person snaps to the waypoint and the step
					// is reset so it is recomputed for the next point; the task stops after the
					// last point.
					if (mdx <= Math.abs(speed_x) && mdy <= Math.abs(speed_y)) {
						obj.SetPositionAbsolut(x[pos], y[pos]);
						speed_x = 0;
						speed_y = 0;
						pos++;
						if (pos >= col) {
							Stop(false);
						}
					} else {
						obj.mirror = dx < 0;
						// Moves the footprint directly rather than through SetPositionAbsolut, so
						// the linked object is shifted by the same step here.
						obj.x1+= speed_x;
						obj.y1+= speed_y;
						obj.x2+= speed_x;
						obj.y2+= speed_y;
						if (obj.link_obj != null) {
							obj.link_obj.x1+=speed_x;
							obj.link_obj.y1+=speed_y;
							obj.link_obj.x2+=speed_x;
							obj.link_obj.y2+=speed_y;
						}
					}
				}				
			};
		}
		
        /**
         * Resets the figure to frame 0, plays looping sound 23 while a linked object is carried,
         * and starts the walk animation as a child task. The animation is skipped when the track
         * is a single point equal to the current position. pos must be 0 before the first tick.
         */
        public void Start() {
        	obj.picman.kadrs[0] = 0;
        	obj.picman.need_rebuild = true;
        	if (obj.link_obj != null && Game.sound ==1) {
                link_sound_id = Game.playSound(23,-1,1);    		
        	}
			pos = 0;
			if (col <= 1 && x[pos] == obj.x1 && y[pos] == obj.y1) {
				pos = 0;
			} else {
				obj.pred_x1 = (int) obj.x1;
				obj.pred_y1 = (int) obj.y1;
				aanim = PicMan.getFreeActiveAnimation();
				aanim.Set(obj, select_anim_for_walk(obj), -1);
				addChild(aanim);
				aanim.Start();
			}
        	super.Start(25);
        }
        /**
         * A normal stop (avar false) ends the walk animation, resets frame 0 and turns toward
         * look_obj with a look back. Both kinds of stop end the carrying sound and clear the
         * waypoints, so the track can be rebuilt.
         */
        public void Stop(boolean avar) {
        	if (avar == false) {
    			if (aanim != null && aanim.runing()) {
    				aanim.Stop(false);
    				obj.picman.kadrs[0] = 0;
    				obj.picman.need_rebuild = true;
    			}
    			obj.lookOn(null,true);        		
        	}
    		if (link_sound_id > -1 && Game.sound ==1) Game.sound_pool.stop(link_sound_id);
    		col = 0;
    		pos = -1;
    		speed_x = 0;
    		speed_y = 0;
    		aanim = null;
            super.Stop(avar);
    	}
	}
	/**
	 * Shared state of every scene object. The footprint runs from x1,y1 to x2,y2 in floor pixels
	 * without the margin, and the draw offsets lead from it to the bitmap. vid is a type tag (1
	 * person, 2 thing, 3 turned when mirrored), front is the layer, and an optional linked object
	 * follows this one.
	 */
	static class BaseObject
	{
		/**
		 * Spare integers per object; add_to_scales stores an item's x and y on the pan in slots 0
		 * and 1.
		 */
		final int[] udata = new int[10];
		int width, height, bmp_height, bmp_width; 
		float x1, x2, y1, y2;
		int draw_dx1, draw_dx2, draw_dy;
		int vid;
		Scene scene;
		private int[][] private_wave_map = null;
		//вэйф мап
		//если null то все квадраты между x1,y1 - x2,y2 -1 иначе значение 1 - занято
		protected int front;
		boolean have_shadow,mirror,needCalcCollised,visible,dont_free;
		public BaseObject link_obj;
		private int link_obj_dx;
		private int link_obj_dy;
		private Bitmap bmp = null;
	  	/**
	  	 * Converts the footprint to cells as {left, top, right, bottom}, with right and bottom
	  	 * exclusive and the margin columns added. The ends are pulled inside the grid, and a
	  	 * zero-width or zero-height result is widened to one cell. x1 40, x2 100, y1 20 and y2 40
	  	 * with margin 6 give {8, 1, 11, 2}.
	  	 */
	  	public int[] getRect() {
	  		int[] res = new int[] {
	  			(int) (x1/Game.ai_cell_size_x + scene.add_cell_x1),
	  			(int) (y1/Game.ai_cell_size_y),  
	  			Math.round(x2*1.0f/Game.ai_cell_size_x + scene.add_cell_x1),  
	  			Math.round(y2*1.0f/Game.ai_cell_size_y),  
	  		};
	  		if (res[2] == scene.cell_col_x) res[2]--;
	  		if (res[3] == scene.cell_col_y) res[3]--;
	  		if (res[0] == res[2]) res[2]++;
	  		if (res[1] == res[3]) res[3]++;
	  		return res;
	  	}
	  	public Bitmap getBmp() {
	  		return bmp;
	  	}
	  	public int[][] getWaveMap() {
	  		return private_wave_map;
	  	}
	  	public BaseObject(Bitmap bm_) {
	  		front = 0;
	  		draw_dx1= 0;
	  		draw_dx2 = 0;
	  		draw_dy = 0;
	  		vid = 0;
	  		bmp = null;
	  		private_wave_map =  null;
			have_shadow = false;
	        mirror = false;		
	        needCalcCollised = true;		
	        visible = true;
	        dont_free = false;
	        if (bm_ != null) setBmp(bm_);
		}
		public void free() {
			if (dont_free) return;
			recicleBmp(bmp);
			bmp = null;
			private_wave_map = null;
			link_obj = null;
		}
		public void setBmp(Bitmap bm_) {
			bmp = bm_;
			bmp_width = bmp.getWidth();
			bmp_height = bmp.getHeight();
		}
	  	/**
	  	 * Each position setter keeps x2 and y2 in step and moves link_obj to this object's x1,y1
	  	 * plus the link offsets.
	  	 */
	  	protected void AddPositionAbsolutX(float add) {
	  		x1 += add;
	  		x2 += add;
	  		if (link_obj != null) link_obj.SetPositionAbsolut(x1+link_obj_dx, y1+link_obj_dy);
	  	}
	  	protected void SetPositionAbsolut(float x, float y) {
	  		x1 = x; y1 = y;
	  		x2 = x1+width; y2 = y1+height;
	  		if (link_obj != null) link_obj.SetPositionAbsolut(x1+link_obj_dx, y1+link_obj_dy);
	  	}
	  	protected void addPositionAbsolut(int dx, int dy) {
	  		x1+= dx; x2+= dx; y1+=dy; y2+=dy;
	  		if (link_obj != null) link_obj.SetPositionAbsolut(x1+link_obj_dx, y1+link_obj_dy);
	  	}

	}
	
	/**
	 * Balance scale drawn into its own bitmap: a beam tilted by delta_tek, strings, two pans and
	 * up to five objects per pan, with slot 0 reserved for a box. One static task animates the
	 * tilt, and each constructor rebinds that task's run to the newest Scales.
	 */
	static class Scales extends BaseObject {
		private static final int polka_dh = 7;
		private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public static final Task tsk = new Task();
		private static final int circle_color = Color.rgb(218,0,0);
		private int delta_stop;
		private int dx_delta_tek;
		private final Canvas canvas = new Canvas();
		private final int[] polk_x = new int[2];
		private final int[] polk_y = new int[2];
		/**
		 * Tilt in pixels. The left end of the beam sits delta_tek below center_y and the right end
		 * the same amount above it, so positive values lower the left pan. The tilt starts at 40
		 * until reset.
		 */
		private int delta_tek = 40;
		public BaseObject[][] objs = new BaseObject[2][5];
		/**
		 * Per side: the cell width per item and the item count, written by add_to_scales; reset
		 * sets both to -1.
		 */
		public final int[][] data = new int[2][2];
		private Bitmap bmp_leg;
		private Bitmap bmp_polka;
		private int center_x;
		private int center_y;
		private int delta_max;
		private int polka_width;
		private int leg_x;
		private int leg_y;
		private int plech_width;
		private int nit_height;
		public int izometr_polka_dx;
		public Scales(int w, int h, Bitmap bmp_leg_, int center_y_, Bitmap bmp_polka_, int polka_width_) {
			super(null);
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			setBmp(bmp);
			canvas.setBitmap(bmp);
			canvas.clipRect(0, 0, bmp_width, bmp_height, Region.Op.REPLACE);
			bmp_leg = bmp_leg_;
			bmp_polka = bmp_polka_;
			center_x = bmp_width/2;
			center_y = center_y_;
			delta_max = center_y;
			polka_width = polka_width_;
			leg_x = (bmp_width-bmp_leg.getWidth())/2;
			leg_y = bmp_height-bmp_leg.getHeight();
			polk_x[0] = 0;
			polk_x[1] = bmp_width-bmp_polka.getWidth();
			plech_width = center_x-bmp_polka.getWidth()/2;
			// The strings take 90% of the height left below the beam after the largest tilt and
			// the pan height.
			nit_height = (int) (0.9f*(bmp_height-center_y-delta_max-bmp_polka.getHeight()));
			tsk.run = new Runnable() {@Override
				public void run() {
					delta_tek += dx_delta_tek;
					boolean stop;
					// A tilting move stops once the tilt reaches delta_max; because the steps are
					// 3, it can pass delta_max by up to 2 pixels.
					if (delta_stop != 0) {
						stop = Math.abs(delta_tek) >= delta_stop;
					} else {
						// balancing back: stop once the beam passes the middle
						stop = (dx_delta_tek > 0 && delta_tek >= 0) || (dx_delta_tek < 0 && delta_tek <= 0);
					}
					if (stop) tsk.Stop(false);
					redraw();
				}
			};
			izometr_polka_dx = bmp_polka.getWidth()-polka_width;
			redraw();
		}
		public int get_polka_y(int side) {
			return polk_y[side];
		}
		public int get_polka_all_width() {
			return bmp_polka.getWidth();
		}
		public int get_polka_all_height() {
			return bmp_polka.getHeight();
		}
		/**
		 * Starts animating the beam for masses m0 (left) and m1 (right) and returns the running
		 * task. It returns null when the beam already leans toward the heavier side, or is level
		 * with equal masses. Equal masses step back toward level with delay 60. Unequal masses
		 * tilt toward the heavier side until delta_max, faster for larger differences: the delay
		 * is 60 - 5*|m0-m1|, at least 5, so 10 against 4 gives 30.
		 */
		public Task change(int m0, int m1) {
			int delta_time;
			if (m0 == m1) {
				if (delta_tek == 0) return null;
				dx_delta_tek = delta_tek <= 0 ? 1 : -1;
				delta_stop = 0;
				delta_time = 60;
			} else {
				if (delta_tek < 0 && m0 < m1) return null;
				if (delta_tek > 0 && m0 > m1) return null;
				dx_delta_tek = m0 >= m1 ? 1 : -1;
				delta_stop = delta_max;
				delta_time = 60-Math.abs(m0-m1)*5;
				if (delta_time < 5) delta_time = 5;
			}
			dx_delta_tek *= 3;
			tsk.TaskDelay(delta_time);
			tsk.Start();
			return tsk;
		}
		/**
		 * Redraws the whole bitmap: the beam, the stand, and per side two back strings, the pan,
		 * its objects at their x1,y1 on the pan, two front strings and the pivot dot. polk_y is
		 * refreshed here, so get_polka_y is only current after a redraw.
		 */
		public void redraw() {
			getBmp().eraseColor(Color.TRANSPARENT);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(8);
			int[] px = new int[] {center_x-plech_width, center_x+plech_width};
			int[] py = new int[] {center_y+delta_tek, center_y-delta_tek};
			canvas.drawLine(px[0], py[0], px[1], py[1], paint);
			canvas.drawBitmap(bmp_leg, leg_x, leg_y, null);
			int delta_plk = bmp_polka.getWidth()-polka_width;
			int hgh = bmp_polka.getHeight()-polka_dh;
			paint.setColor(Color.DKGRAY);
			paint.setStrokeWidth(2);
			for (int i=0;i<2;i++) {
				polk_y[i] = py[i]+nit_height;
				paint.setColor(Color.DKGRAY);
				canvas.drawLine(px[i], py[i], polk_x[i]+delta_plk, polk_y[i], paint);
				canvas.drawLine(px[i], py[i], polk_x[i]+bmp_polka.getWidth()-2, polk_y[i], paint);
				canvas.drawBitmap(bmp_polka, polk_x[i], polk_y[i], null);
				for (int j=0;j<objs[i].length;j++) {
					BaseObject bo = objs[i][j];
					if (bo != null) {
						canvas.drawBitmap(bo.getBmp(), polk_x[i]+bo.x1+bo.draw_dx1, polk_y[i]+bo.y1+bo.draw_dy, null);
					}
				}
				canvas.drawLine(px[i], py[i], polk_x[i]+2, polk_y[i]+hgh, paint);
				canvas.drawLine(px[i], py[i], polk_x[i]+bmp_polka.getWidth()-delta_plk, polk_y[i]+hgh, paint);
				paint.setColor(circle_color);
				canvas.drawCircle(px[i], py[i], 8, paint);
			}
		}
		public void free() {
			super.free();
			recicleBmp(bmp_leg);
			bmp_leg = null;
			recicleBmp(bmp_polka);
			bmp_polka = null;
			tsk.run = null;
		}
		public void reset() {
			delta_tek = 0;
			for (int i=0;i<objs.length;i++) {
				for (int j=0;j<objs[i].length;j++) {
					objs[i][j] = null;
				}
				for (int j=0;j<data[i].length;j++) {
					data[i][j] = -1;
				}
			}
			redraw();
		}
	}
	
	/**
	 * A room with an optional background strip on top and a floor mapped to a grid of 20-pixel
	 * cells. The grid has extra columns beyond both screen edges and extra rows below. An 800 by
	 * 450 screen with a 150 px strip and margins 6, 6 and 4 gives 52 columns and 19 rows. Objects
	 * are kept in objs[0..col_obj), which Draw reorders by y1.
	 */
	static public class Scene {
		private Bitmap fon_bmp;
		/**
		 * Eight neighbour offsets clockwise from the top-left, shared by flooding and path
		 * tracing.
		 */
		final public static int[] diff_x = new int[] {-1,0,1,1,1,0,-1,-1};
		final public static int[] diff_y = new int[] {-1,-1,-1,0,1,1,1,0};	
		int add_cell_x1 = 6, add_cell_x2 = 6, add_cell_y = 4;
	  	public int wave_start_x, wave_start_y;
	  	public int obj_w, obj_h;
	  	/**
	  	 * Per cell: -1 is free, -3 occupied, -2 free but the mover's footprint does not fit from
	  	 * it, and 0 or more is the number of steps from the mover.
	  	 */
	  	public byte[][] wave_map;
	  	int height, cell_col_x, cell_col_y, add_width_x1,add_width_x2;
	  	/**
	  	 * Two pairs of frontier buffers that are swapped at each flood level. Their size, 2.5
	  	 * times the column count, limits how many cells one frontier can hold.
	  	 */
	  	public int[] wave_bufx;
	  	public int[] wave_bufy;
	  	public int wave_buf_col;
	  	public int wave_buf_col_next;
	  	public int[] wave_bufx_next;
	  	public int[] wave_bufy_next;
	  	/**
	  	 * Scratch for BuildTrack: for each candidate neighbour, its distance from the straight
	  	 * line and its direction index.
	  	 */
	  	public int[] mass_delta, mass_napr;
	  	public int col_var;
	  	private int floor_color = 0;
	  	public int col_obj = 0;
	  	public BaseObject[] objs;
	  	public Runnable individualDraw = null;
	  	public OnTouchRun on_touch_run;
	  	int fon_height;
        private Bitmap floor_bmp;
        private int shadow_color;
        public void setFloorColor(int col) {
        	floor_color = col;
        	shadow_color = PicMan.GetDarkerColor(floor_color,50);
        }
        /**
         * Scales bmp to fill the floor area, which is created once at screen width by floor
         * height. The shadow colour comes from the floor pixel at (50, 50), darkened.
         */
        public void setFloorBitmap(Bitmap bmp, boolean recycle_old) {
        	if (floor_bmp == null) floor_bmp = Bitmap.createBitmap(Game.width, height, Bitmap.Config.ARGB_8888);
        	final float scal_x = floor_bmp.getWidth()*1.0f/bmp.getWidth();
        	final float scal_y = floor_bmp.getHeight()*1.0f/bmp.getHeight();
    		tmp_matrix.setScale(scal_x, scal_y);
    		tmp_canv.setBitmap(floor_bmp);
    		tmp_canv.clipRect(0, 0, floor_bmp.getWidth(), floor_bmp.getHeight(), Region.Op.REPLACE);
    		tmp_canv.drawBitmap(bmp, tmp_matrix, null);        	
    		if (recycle_old) recicleBmp(bmp);
    		shadow_color = PicMan.GetDarkerColor(floor_bmp.getPixel(50, 50),50);
        }
        /**
         * Makes every person except lobj look at it, without the look-back step.
         */
        public void look_all_at(BaseObject lobj) {
        	BaseObject obj; 
        	for (int i=0; i<col_obj; i++) {
        		obj = objs[i];
        		if (obj.vid == 1 && obj != lobj) {
        			((GamePerson) obj).lookOn(lobj, false);
        		}
        	}
        }
	  	/**
	  	 * Throws when obj already belongs to a scene. The array is not grown, so max_objs fixes
	  	 * the capacity.
	  	 */
	  	public void addGameObject(BaseObject obj) {
	  		if (obj.scene != null) throw new NullPointerException("ZOLTAN OBJECT ALREDY IN SCENE");
	  		objs[col_obj] = obj;
	  		col_obj++;
	  		obj.scene = this;
	  	}
	  	/**
	  	 * Removes obj and shifts later entries down; obj must belong to this scene, or an
	  	 * exception is thrown. A removed person's speech cloud stops, and persons that were
	  	 * looking at obj stop doing so.
	  	 */
	  	public void deleteGameObject(BaseObject obj) {
	  		Scene sc = obj.scene;
	  		if (sc != this) throw new NullPointerException("ZOLTAN OBJECT NOT IN WORLD");
	  		for (int i=0;i<sc.col_obj;i++) {
	  			if (sc.objs[i] == obj) {
	  				for (int j=i;j<sc.col_obj-1;j++) {
	  					sc.objs[j] = sc.objs[j+1];
	  				}					  				
	  			}
	  		}
	  		sc.col_obj--;
	  		sc.objs[sc.col_obj] = null;
	  		obj.scene = null;
	  		if (obj.vid == 1) {
	  			GamePerson gp = (GamePerson) obj;
	  			if (gp.cloud != null) if (gp.cloud.runing()) gp.cloud.Stop(false);
	  		}
	  		for (int i=0; i<sc.col_obj; i++) {
	  			if (sc.objs[i].vid == 1) {
	  				GamePerson gp = (GamePerson) sc.objs[i];
	  				if (gp.look_obj == obj) gp.look_obj = null;
	  			}
	  		}
	  	}
	  	public void free() {
	  		clear(null,null,null);
	  		recicleBmp(fon_bmp); fon_bmp = null;
	  		recicleBmp(floor_bmp); floor_bmp = null;
	  		on_touch_run = null;
	  	}
	  	/**
	  	 * Deletes and frees every object except up to three kept ones. The objects to delete are
	  	 * collected first, because each delete shifts objs.
	  	 */
	  	public void clear(BaseObject ex1,BaseObject ex2,BaseObject ex3) {
	  		int col_to_del = 0;
	  		BaseObject[] to_del = new BaseObject[col_obj]; 
	  		BaseObject obj;
	  		for (int i=0; i<col_obj;i++) {
	  			obj = objs[i];
	  			if (obj != ex1 && obj != ex2 && obj != ex3) {
	  				to_del[col_to_del] = obj;
	  				col_to_del++;
	  			}	
	  		}
	  		for (int i=0; i<col_to_del;i++) {
	  			obj = to_del[i];
  				deleteGameObject(obj);
  				obj.free(); 
	  		}
	  	}
		/**
		 * Moves obj one place later when the next object has the same y1. Draw's sort swaps only
		 * on a strictly greater y1, so this order survives and obj is drawn over its neighbour.
		 */
		public void setToFront(BaseObject obj) {
	  		for (int i=0;i<col_obj-1;i++) {
	  			if (obj == objs[i]) {
	  				if (obj.y1 == objs[i+1].y1) {//если у следующего объекта Y1 такойже то инверсия
		  				objs[i] = objs[i+1];
		  				objs[i+1] = obj;		  				
	  				}
	  			}
	  		}
	  		
			
		}
	  	/**
	  	 * Marks collisions and, when self is given, floods the grid from self's top-left cell.
	  	 * Every visible colliding object except self, its linked object and o2 marks its cells -3.
	  	 * This is either its whole rectangle clipped to the grid, or the cells set to 1 in its own
	  	 * map, indexed [row][column]. Without self the map only shows occupancy. Flooding visits
	  	 * the eight neighbours of each frontier cell; a cell first reached at level n gets n if
	  	 * the obj_w by obj_h footprint fits from it, and -2 otherwise.
	  	 */
	  	public void BuildWaveMap(BaseObject self, final BaseObject o2) {
			if (self != null && self.scene != null && self.scene != this) {//для объекта сцены другой
				throw new NullPointerException("ZOLTAN BUILD WAVE MAP ERROR");
			}
			BaseObject obj;
			for (int x=0;x<cell_col_x;x++) {
				for (int y=0;y<cell_col_y;y++) {
					wave_map[x][y] = -1;
				}				
			}
			for (int i=0;i<col_obj;i++) {
				obj = objs[i];
				if (obj.needCalcCollised == false) continue;
				if (obj.visible == false) continue;
				if (obj == self || (self != null && obj == self.link_obj) || obj == o2) continue;
				int[] rect = obj.getRect();
				int[][] wm = obj.getWaveMap();
				if (wm == null) {
					for (int x=rect[0];x<rect[2];x++) {
						for (int y=rect[1];y<rect[3];y++) {
							if (x >= 0 && y >=0 && x < cell_col_x && y < cell_col_y) {
								wave_map[x][y] = -3;
							}
						}
					}
				} else {
					int col_y = wm.length;
					int col_x = wm[0].length;
					for (int y=0;y<col_y;y++) {
						for (int x=0;x<col_x;x++) {
							if (wm[y][x] == 1) wave_map[rect[0]+x][rect[1]+y] = -3;							
						}
					}					
				}					
			}
			if (self == null) return;
			int x,y;
			int[] rect = self.getRect();
			// self's own cells are reopened, except those on the grid border, so overlap with
			// other footprints cannot block its start.
			for (x=rect[0];x<rect[2];x++) {
				for (y=rect[1];y<rect[3];y++) {
					if (x >=1 && y>=1 && x < cell_col_x-1 && y < cell_col_y-1) wave_map[x][y] = -1;
				}				
			}
			wave_start_x = rect[0];
			wave_start_y = rect[1];
			// A start outside the grid leaves only the occupancy marks.
			if (wave_start_x < 0 || wave_start_y <0 || wave_start_x >= cell_col_x || wave_start_y >= cell_col_y) {
				return;
			}
			obj_w = self.width/Game.ai_cell_size_x;
			obj_h = self.height/Game.ai_cell_size_y;

			boolean ok;
			byte level;
			{
				level = 0;
				wave_map[wave_start_x][wave_start_y] = level;
				wave_bufx_next[0] = wave_start_x; wave_bufy_next[0] = wave_start_y;//начальная ячейка уровень 0
				wave_buf_col_next = 1;
				int tmp_mass[];
				while (true) {
					level++;
					// The next frontier becomes the current one, and the old current arrays are
					// reused for the new frontier, so no allocation happens per level.
					wave_buf_col = wave_buf_col_next;
					wave_buf_col_next = 0;
					//обменяли буферы местами
					tmp_mass = wave_bufx_next;
					wave_bufx_next = wave_bufx;
					wave_bufx = tmp_mass;
					tmp_mass = wave_bufy_next;
					wave_bufy_next = wave_bufy;
					wave_bufy = tmp_mass;
					for (int i=0;i<wave_buf_col;i++) {
						for (int j=0;j<8;j++) {
							x = wave_bufx[i] + diff_x[j];
							y = wave_bufy[i] + diff_y[j];
							if (x >= 0 && y >= 0 && x < cell_col_x && y < cell_col_y && wave_map[x][y] == -1) {
								//x y это куда
								int ex = x+obj_w;
								int ey = y+obj_h;
								ok = true;
								for (int tx=x;tx<ex;tx++) {
									for (int ty=y;ty<ey;ty++) {
										if (tx < 0 || ty < 0 || tx >= cell_col_x || ty >= cell_col_y || wave_map[tx][ty] < -2) {
											ok = false; break;
										}
									}
									if (!ok) break;
								}
								if (!ok) {
									wave_map[x][y] = -2;
								} else {
									wave_map[x][y] = level;
									wave_bufx_next[wave_buf_col_next] = x;
									wave_bufy_next[wave_buf_col_next] = y;
									wave_buf_col_next++;
								}
							}
						}
					}
					// Flooding ends when a level adds no cell.
					if (wave_buf_col_next == 0) break;
				}
			}
	  	}
	  	/**
	  	 * Turns a flooded map into waypoints that end exactly at (cx, cy), given in floor pixels
	  	 * without the margin. From the target cell it steps back to a neighbour with a lower
	  	 * non-negative level, preferring the one closest to the straight line from start to
	  	 * target, until it reaches level 0. A target at level 0 gives a single point, and a dead
	  	 * end returns early with an empty track.
	  	 */
	  	final public void BuildTrack(Track track,int cx, int cy) {
	  		track.col = 0;
			int tek_x = cx / Game.ai_cell_size_x + add_cell_x1;
			int tek_y = cy / Game.ai_cell_size_y;
	  		if (wave_map[tek_x][tek_y] == 0) {
	  			track.x[0] = cx;
	  			track.y[0] = cy;
	  			return;	  			
	  		}
	  		byte level, zn;
			wave_bufx[0] = tek_x; wave_bufy[0] = tek_y; 
			int col_point = 1;
			level = wave_map[tek_x][tek_y];
			int tx,ty, k;
			// Per-level step along the straight line from start to target; the line point for the
			// current level is where the path would lie if it were straight.
			float normal_dx = 1.0f *  (tek_x - wave_start_x)/level;
			float normal_dy = 1.0f *  (tek_y - wave_start_y)/level;
			float normal_x,normal_y;
			while (true) {
				col_var = 0; 
				for (int i=0;i<8;i++) {
					tx = tek_x + diff_x[i];
					ty = tek_y + diff_y[i];
					if (tx >= 0 && ty >= 0 && tx < cell_col_x && ty < cell_col_y) {
						zn = wave_map[tx][ty];
						if (zn > -1 && zn < level) {
							normal_x = wave_start_x+level*normal_dx;
							normal_y = wave_start_y+level*normal_dy;
							mass_delta[col_var] = Math.abs(Math.round(tx-normal_x)) + Math.abs(Math.round(ty-normal_y));
							mass_napr[col_var] = i;
							col_var++;
						}
					}
				}
				if (col_var == 0) return;
				tx = mass_delta[0]; ty = mass_napr[0];
				for (int i=1;i<col_var;i++) {
					if (mass_delta[i] < tx) {
						tx = mass_delta[i]; ty = mass_napr[i];
					}
				}
				tek_x+= diff_x[ty]; 				
				wave_bufx[col_point] = tek_x;// set
				tek_y+= diff_y[ty];
				wave_bufy[col_point] = tek_y;// set
				level = wave_map[tek_x][tek_y];
				col_point++;
				if ( level <= 0) break;
			}
			// The traced cells run from target to start. This loop writes them in reverse and
			// leaves out the start cell itself; the statements after the loop add the target cell
			// last.
			for (k=col_point-2;k>= 0;k--) {
				if ( col_point-2-k != 0) {
					track.x[track.col] = wave_bufx[k+1];
					track.y[track.col] = wave_bufy[k+1];
					track.col++;	
				}
			}			
			track.x[track.col] = wave_bufx[k+1];
			track.y[track.col] = wave_bufy[k+1];
			track.col++;	
			// All points but the last become cell corners in pixels; the last point is the exact
			// requested spot.
			for (k=0;k<track.col-1;k++) {
				track.x[k]=(track.x[k]-add_cell_x1)*Game.ai_cell_size_x;
				track.y[k]=track.y[k]*Game.ai_cell_size_y;
			}
			track.x[track.col-1] = cx;
			track.y[track.col-1] = cy;
			// Smooths kinks. Where a point's two neighbours are not on a pure diagonal (dx != dy),
			// the coordinate across the main direction is averaged with theirs, so y values 100,
			// 120, 100 on a mostly horizontal path become 100, 106, 100.
			for (k=1;k<track.col-1;k++) {
				int dx = track.x[k-1]-track.x[k+1];
				int dy = track.y[k-1]-track.y[k+1];	
				if (dx != dy) {
					if (Math.abs(normal_dx) > Math.abs(normal_dy)) {
						track.y[k] = (track.y[k-1]+track.y[k]+track.y[k+1])/3;
					} else {
						track.x[k] = (track.x[k-1]+track.x[k]+track.x[k+1])/3;						
					}
				}
			}
			// Zero speeds make the first tick compute a fresh step.
			track.speed_x = 0;
			track.speed_y = 0;
	  	}
	  	
	  	/**
	  	 * acx1 and acx2 are the margin columns on the left and right, and acy is the extra rows
	  	 * below. A background bitmap takes its height off the floor. max_objs 0 skips the object
	  	 * array, the wave map and the buffers, for scenes that only draw.
	  	 */
	  	public Scene(int acx1, int acx2, int acy, int max_objs, Bitmap bmp)
		{
			add_cell_x1 = acx1;
			add_cell_x2 = acx2;
			add_cell_y = acy;
			if (bmp != null) {
				fon_bmp = bmp;
				fon_height =  bmp.getHeight(); 
				height = Game.height - fon_height;
			} else height = Game.height;
			this.cell_col_x = Game.width/Game.ai_cell_size_x + add_cell_x1 + add_cell_x2;
			this.cell_col_y = height/Game.ai_cell_size_y + add_cell_y;
			add_width_x1 = add_cell_x1*Game.ai_cell_size_x;
			add_width_x2 = add_cell_x2*Game.ai_cell_size_x;
			if (max_objs > 0) {
				objs = new BaseObject[max_objs];
				mass_delta = new int[8];
				mass_napr = new int[8];
				wave_map = new byte[cell_col_x][cell_col_y];
				int col = (int) (cell_col_x*2.5);
				wave_bufx = new int[col];
				wave_bufy = new int[col];
				wave_bufx_next = new int[col];
				wave_bufy_next = new int[col];				
			}
		}

	  	/**
	  	 * Draws into the game screen in this order: the floor bitmap or colour, a shadow oval over
	  	 * each visible footprint, the background strip, then the objects sorted by y1 so lower
	  	 * ones are painted over higher ones. Persons rebuild their picture first when flagged.
	  	 * front objects are drawn at double size, anchored to the screen bottom. Mirrored objects
	  	 * are flipped horizontally, or turned 90 degrees for vid 3, and placed using draw_dx2.
	  	 */
	  	public void Draw() {
	  		if (floor_bmp != null) {
	  			Game.canvas.drawBitmap(floor_bmp, 0, fon_height, null);
	  		} else if (floor_color != 0) {
                Game.canvas.drawColor(floor_color);
	  		}
	        tmp_paint.setColor(shadow_color); 			
	        tmp_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			BaseObject obj;
			for (int i=0; i<col_obj; i++) {
	            obj = objs[i];
				if ( obj.have_shadow && obj.visible ) {
					shadow_rect.set(obj.x1, fon_height + obj.y1, obj.x2, fon_height + obj.y2);
					canvas.drawOval(shadow_rect,tmp_paint);
				}
	  		}
	  		if (fon_bmp != null) canvas.drawBitmap(fon_bmp, 0, 0, null);
	  		boolean sorted;
	  		// Bubble sort that swaps only on a strictly larger y1, so objects with equal y1 keep
	  		// their order.
	  		while (true) {
	  			sorted = true;
				for (int i=1; i<col_obj; i++) {
		  			if (objs[i-1].y1 > objs[i].y1) {
		  				sorted = false;
		  				BaseObject tmp_obj = objs[i-1];
		  				objs[i-1] = objs[i];
		  				objs[i] = tmp_obj;
		  			}
		  		}
	  			if (sorted) break;
	  		}
	  		
	  		for (int i=0; i<col_obj; i++) {
	  			obj = objs[i];
				int anim_tmp = 0;
				GamePerson gp = null;
	  			if (obj.visible == false) continue;
				if ( obj.vid == 1) {
					gp = (GamePerson) obj;
	            	if (gp.picman.need_recalc_canvas) {
	            		gp.picman.RecalcCanvasSize_ONE_CALL_FROM_DRAW();
	            		gp.setBmp(gp.picman.main_bmp);
	            	}
	            	if (gp.picman.need_rebuild) gp.picman.Rebuild_ONE_CALL();
					anim_tmp = gp.picman.anim_dy[0];
				}
	  			float y;
	            if (obj.front > 0) {
	        		y = Game.height+obj.draw_dy*2+gp.picman.imgs_h[0][0]+anim_tmp;
	        		if (obj.mirror) {
	                    tmp_matrix.setScale(-2f,2f);
	                    tmp_matrix.postTranslate(obj.x1+obj.draw_dx2*2 ,y);
	                    
	        		} else {
	                    tmp_matrix.setScale(2f,2f);
	                    tmp_matrix.postTranslate(obj.x1+obj.draw_dx1*2,y);
	        		}
	        		canvas.drawBitmap(obj.bmp, tmp_matrix, null);	            	
	            	
	            } else {
	    			y = fon_height+obj.y1+obj.draw_dy+anim_tmp;
	            	if (obj.mirror) {
	            		if (obj.vid == 3) {
	                        tmp_matrix.setRotate(90, 0,0);
	            		} else {
	                        tmp_matrix.setScale(-1f,1f);
	            		}
	                    tmp_matrix.postTranslate(obj.x1+obj. draw_dx2, y);
	            		canvas.drawBitmap(obj.bmp, tmp_matrix, null);
	            	} else {
	            		canvas.drawBitmap(obj.bmp, obj.x1+obj.draw_dx1, y, null);
					}
	            }
	  		}
	  		
	  	}		
	}
	interface OnTouchRun {
		boolean run(int x, int y);
	}
	
	/**
	 * Script-level actions: moods, speech, frames, animations, walking, and taking or dropping
	 * things. Most actions return the Task doing the work, so scripts can wait on it or chain
	 * through nextTask and onStop.
	 */
	public static class GameAPI {
        public static boolean wait_user = false;
		public static int tek_nom_quest;
		public static Scene tek_scene = null;
		public static Scene scene_main_menu;
		public static int[] acts;
		public static int pos_acts;
		public static int tek_act;
		final public static int[] pos_x = new int[20];
		final public static int[] pos_y = new int[20];
	/**
	 * Sets the mood directly and refreshes the face without an animation.
	 */
	public static void setMood(GamePerson obj,int m) {	obj.mood = m; addMood(obj,0,false);	}
		/**
		 * Frames for moods 0..4: the mouth frame for part 8, and the eye frame used when there is
		 * no mouth part.
		 */
		private static byte[] mood_mouth = new byte[] {4,3,0,2,2};
		private static byte[] mood_eyes = new byte[] {3,4,1,2,2};
		/**
		 * Animation names chosen on large mood drops and rises. The first character is a flag,
		 * where '+' resets frames to their defaults afterwards, and the rest is looked up by
		 * PicMan.findAnimation.
		 */
		private static final String[] neg_anims = new String[] {"-SIT_DOWN","-DESPAIR","-DESPAIR+HANDS","+DONT-KNOW","+ПЛЕЧИ","+HAND_WIN",};
		private static final String[] pos_anims = new String[] {"+JUMP","+JUMP2","+JUMP+HANDS","+ПЛЕЧИ","+HAND_WIN",};
		/**
		 * Applies a mood change and updates the face. With a mouth part, the mouth follows the
		 * mood table: mood 0 shows frame 4 only 20% of the time and frame 3 otherwise, and the
		 * eyes get a random frame from 1 to 4. Without a mouth, the eyes follow the table. There
		 * is a 1 in 100 chance of eye part 7 getting frame 0, and at mood 0 a 1 in 3 chance of
		 * pupil frame 1. Changes of 2 or more with need_anim play one random animation that is
		 * waited on.
		 */
		public static void addMood(GamePerson obj,int m,boolean need_anim) {
			obj.addMood(m);
			boolean have_mouth = obj.picman.bt9[8] != null;
			boolean have_eyes = obj.picman.bt9[7] != null;
			if (have_mouth) {
				int mk = mood_mouth[obj.mood];
				if (mk == 4 && Game.rnd.nextInt(10)>1) mk = 3;
				SetKadr(obj, true, 8, mk);
				if (have_eyes) obj.picman.setEyeKadr(true, (byte) (Game.rnd.nextInt(4)+1));
			} else {
				if (have_eyes) obj.picman.setEyeKadr(true, mood_eyes[obj.mood]);
			}
			if (have_eyes) {
				if (Game.rnd.nextInt(100)==1) SetKadr(obj, true, 7, 0);
				if (obj.mood < 1 && Game.rnd.nextInt(3) == 1) obj.picman.setPupilKadr(true, (byte) 1);
			}
			if (need_anim && Math.abs(m) > 1) {
				String[] sostoynie = m > 0 ? pos_anims : neg_anims;				
				int r = Game.rnd.nextInt(sostoynie.length);
				String str = sostoynie[r];
				boolean reset_to_def = str.charAt(0) == '+'; 
				Animation anim = PicMan.findAnimation(str.substring(1));
				if (obj.picman.testAnimation(anim) == 0)  {
					ActiveAnimation aa = (ActiveAnimation) SetAnimation(obj, anim, 1,true );
					aa.setWait(true);
					aa.need_reset_kadrs = reset_to_def;
				}								
			}			
		}
		/**
		 * One-shot waiting task: it stops itself on any run after its first, judged by ip being
		 * above 0.
		 */
		private static Task sleep_task = new Task(new Runnable() {@Override
			public void run() {
				if (sleep_task.ip > 0 && sleep_task.runing()) sleep_task.Stop(false);
			}
		});		
		/**
		 * Makes the script wait for time; a sleep that is already running is not restarted.
		 */
		public static void sleep(int time) {
			sleep_task.setWait(true);
			if (!sleep_task.runing()) sleep_task.Start(time);
		}
		/**
		 * Stops waiting on the sleep; stp also ends a running sleep.
		 */
		public static void reset_sleep(boolean stp) {
			sleep_task.setWait(false);
			if (stp && sleep_task.runing()) sleep_task.Stop(false);
		}
        /**
         * Plays the pick-up animation and, at hook 7, drops the thing in hand hnd, or in both
         * hands for other values, at the person's spot or at crds, restoring the default hand
         * frames.
         */
        public static Task putThing(final GamePerson obj, final int hnd,final boolean start, final float[] crds) {
            final ActiveAnimation aa  = (ActiveAnimation) SetAnimation(obj,PicMan.findAnimation("PICKUP_THING"),1,start);
            aa.setHook(7,new Runnable() {@Override
                public void run() {
                    dropThing(obj, hnd, true, crds);
                }
            });
            return aa;
        }
        public static void dropThing(GamePerson obj, int hnd, boolean to_def, float[] crds) {
            if (hnd == 0 || hnd == 1) {
                obj.dropThing(hnd,to_def,crds);
            } else {
                obj.dropThing(0,to_def,crds);
                obj.dropThing(1,to_def,crds);
            }
        }
        /**
         * Walks next to gt and picks it up into hand hnd; gt must be in a scene. A person in the
         * front layer leaves it first, and the call repeats on stop. The approach offset is the
         * width difference; for a thing narrower than the person it is 0 for hand 0 and half the
         * person's width otherwise. On arrival gt is moved after its neighbour with the same y1,
         * the pick-up animation runs, and at hook 8 sound 21 plays and the thing goes into the
         * hand.
         */
        public static Task pickUpThing(final GamePerson obj, final int hnd, final GameThing gt) {
            if (obj.front != 0) {
                Task t = Game.ExitFront_(obj);
                t.onStop = new Runnable() {@Override
                    public void run() {
                        pickUpThing(obj, hnd, gt);
                    }
                };
                return t;
            }
            if (gt.scene == null) throw new NullPointerException("ZOLTAN THING NOT IN WORLD");
            int dx = gt.width - obj.width;
            if (dx < 0) dx = hnd==0 ? 0 : obj.width / 2;
            Task tsk = WalkTo(obj,gt,dx,-1,true);
            tsk.onStop = new Runnable() {@Override
                public void run() {
                    gt.scene.setToFront(gt);
                }
            };
            tsk.nextTask = SetAnimation(obj,PicMan.findAnimation("PICKUP_THING"),1, false);
            ActiveAnimation aa = (ActiveAnimation) tsk.nextTask;
            aa.setHook(8,new Runnable() {@Override
                public void run() {
                    if (Game.sound == 1) Game.playSound(21,0,1f);
                    obj.setThing(hnd,gt,false);
                }
            });
            tsk.setWait(true);
            return tsk;
        }

        /**
         * Cell columns beside obj2 where obj could stand. The left column is obj2's left column
         * minus obj's width in cells, plus the offset; the right column is obj2's right column
         * minus the offset. Either becomes -1 when that cell on obj2's top row is not reachable.
         * With obj2 spanning columns 20 to 23, obj three cells wide and dx 0, the result is {17,
         * 23}.
         */
        private static int[] getLeftRightCellCoords(GamePerson obj, BaseObject obj2, int dx ) {
	    	int[] res = new int[2];
	    	int[] rect = obj2.getRect();
	    	int cell_w = obj.width / Game.ai_cell_size_x;  
	    	int cell_dx = dx / Game.ai_cell_size_x;
	    	obj.scene.BuildWaveMap(obj, null);
            res[0] = ( rect[0] - cell_w) + cell_dx;
			if (obj.scene.wave_map[res[0]][rect[1]] < 0) res[0] = -1;
			res[1] = ( rect[2] - cell_dx);
			if (obj.scene.wave_map[res[1]][rect[1]] < 0) res[1] = -1;
	    	return res; 
        }
        /**
         * Replaces each '@' in str with a letter picked by male 2, 3 or 4; male 1 or any other
         * value replaces it with the char 0.
         */
        public static Task Say(GamePerson obj, int male, String str, boolean start) {
			char zam = 0;
			switch (male) {
			case 2: zam = 'а'; break;
			case 3: zam = 'о'; break;
			case 4: zam = 'и'; break;			
			case 1: zam = 0; break;
			}
			return Say_(obj,str.replace('@', zam),1000,true, start);
        }

        public static Task Say(GamePerson obj, String str) {return Say_(obj,str,1000,true,true);}

		/**
		 * Stops the speaker's current cloud, shows the trimmed str in a free cloud with
		 * after_delay and after_wait passed on, and records the cloud on the speaker; obj may be
		 * null.
		 */
		public static Task Say_(GamePerson obj,String str, int after_delay,boolean after_wait, boolean start) {
			if (obj != null && obj.cloud != null) obj.cloud.Stop(false);
			Cloud cld = Clouds.getFreeCloud();
			cld.SetPars(obj,str.trim(), after_delay,after_wait);
			cld.setWait(true);
			if (start) cld.Start();
			if (obj != null) obj.cloud = cld;
			return cld;						
		}
		/**
		 * Sets frame kadr for body part bt9, also as its default when def is true, and flags the
		 * figure to be rebuilt on the next draw.
		 */
		public static void SetKadr(GamePerson man, boolean def, int bt9,int kadr) {
			man.picman.kadrs[bt9] = kadr;
			if (def) man.picman.setDefKadr(bt9,kadr);
    		man.picman.need_rebuild = true;
		}
		public static Task SetAnimation(GamePerson man,Animation anim, int repeat) {
			return SetAnimation(man,anim,repeat,true);
		}

		public static Task SetAnimation(GamePerson man,Animation anim, int repeat, boolean start) {
			return SetAnimation(man, anim, repeat, start, true);
		}
        /**
         * Takes a free animation slot, binds it to man with the repeat count and reset flag, and
         * starts it if asked. A caller that does not start it can chain it through nextTask.
         */
        public static Task SetAnimation(GamePerson man,Animation anim, int repeat, boolean start,boolean reset_to_def) {
			ActiveAnimation aa = PicMan.getFreeActiveAnimation();
			aa.Set(man, anim, repeat);
			aa.need_reset_kadrs = reset_to_def;
			if (start) aa.Start();
			return aa;
		}
        /**
         * Walks obj beside obj2, on whichever reachable side is nearer in columns. 99999 stands
         * for an unreachable side, so equal distances (both unreachable, or equally near) aim at
         * obj2.x1 instead. Targets more than three times taller than obj are approached at their
         * vertical middle, and others at obj2.y1 plus dy. obj then looks at obj2, and with
         * look_too a person obj2 looks back.
         */
        public static Task WalkTo(final GamePerson obj, final BaseObject obj2, final int dx, final int dy, final boolean look_too) {
            if (obj.front != 0) {
                Task t = Game.ExitFront_(obj);
                t.onStop = new Runnable() {@Override
                    public void run() { WalkTo(obj, obj2, dx, dy,look_too); }
                };
                return t;
            }
            int[] res = getLeftRightCellCoords(obj,obj2,dx);
            // Counted in wave-map columns, margin included, as the side cells are.
            int x1 = (int) (obj.x1/Game.ai_cell_size_x) + obj.scene.add_cell_x1;
            int dx0=(res[0]==-1 ? 99999 : Math.abs(x1-res[0]));
            int dx1=(res[1]==-1 ? 99999 : Math.abs(x1-res[1]));
            int y;
            if (obj2.height > obj.height*3) {
            	y = (int) (obj2.y1+(obj2.height-obj.height)/2);
            } else {
                y = (int) (obj2.y1+dy);            	
            }
            int x;
            if (dx0 == dx1) {
            	x = (int) obj2.x1;
            } else x = (res[dx0 > dx1 ? 1 : 0]-obj.scene.add_cell_x1)*Game.ai_cell_size_x;            	
            obj.look_obj = obj2;
            if (obj2.vid == 1 && look_too) {
            	GamePerson gp = (GamePerson) obj2;
            	gp.look_obj = obj;
            }
			return Game.WalkTo_(obj,x,y,true);
        }
        /**
         * Walks to a point given in percent: x of the screen width, centred on the person, and y
         * of the floor height. 50, 50 on an 800-wide screen with a 60 px person and a 300 px floor
         * gives 370, 150.
         */
        public static Task WalkTo(final GamePerson man, final int proc_x, final int proc_y) {
            if (man.front != 0) {
                Task t = Game.ExitFront_(man);
                t.onStop = new Runnable() {@Override
                    public void run() { WalkTo(man, proc_x, proc_y);	}
                };
              return t;
            }
            int x = ((int) ((width*1.0f*proc_x/100) - man.width/2));
            int y = ((int) (man.scene.height*1.0f*proc_y/100));
			return Game.WalkTo_(man,x,y,true);
        }
        /**
         * Walks to floor pixel coordinates, truncated to whole pixels.
         */
        public static Task WalkAbsolut(final GamePerson man, final float x, final float y) {
            if (man.front != 0) {
                Task t = Game.ExitFront_(man);
                t.onStop = new Runnable() {@Override
					public void run() { WalkAbsolut(man, x, y); 	}
				};
                return t;
            }
			return Game.WalkTo_(man,(int)x,(int)y,true);
        }

		public static class quest_3 {
			/**
			 * Returns a random integer from 1 to 40 that is not in ex, drawing again until one
			 * fits; ex must leave at least one value in that range free.
			 */
			public static int generate_random_mass(int[] ex) {
				boolean ok;
				int res;
				do {
					ok = true;
					res = Game.rnd.nextInt(40)+1;
					for (int i=0;i<ex.length;i++) {
						if (res == ex[i]) {ok = false; break;}
					}
				} while (!ok);
				return res;
			}
			public static void delete_from_scale(Scales scl, int side, BaseObject bo) {
				BaseObject[] objs = scl.objs[side];
				for (int i=0;i<objs.length;i++) {
					if (objs[i] == bo) objs[i] = null;
				}
			}
			/**
			 * Places bo on the given side of the scales. A box always takes slot 0. Other items
			 * take a free slot from 1 to 4, and data is updated with the cell width per item and
			 * the item count. The items are then packed to the low slots on the left side and the
			 * high slots on the right side. Each item gets its x and y on the pan in udata[0] and
			 * udata[1], centred in consecutive cells starting at tek_x.
			 */
			public static void add_to_scales(Scales scl, int side, BaseObject bo, boolean is_box) {
				BaseObject[] objs = scl.objs[side];
				if (!is_box) {
					int st,en,dl;
					if (side == 0) {
						st = objs.length-1; en = 0; dl = -1;
					} else {
						st = 1; en = objs.length; dl = 1;
					}
					int pos = -1;
					int col = 0;
					// The left side scans from slot 4 down to 1 and the right side from 1 up to 4,
					// so pos ends at the lowest free slot on the left and the highest free slot on
					// the right; at least one of these slots must be free.
					for (int i=st;i!=en;i+=dl) {
						if (objs[i] == null) pos = i;
						else col++;
					}
					objs[pos] = bo;
					col++;
					// Cell width per item: polka_width 200 with two items gives 100 each.
					scl.data[side][0] = scl.polka_width/col;
					scl.data[side][1] = col;
				} else objs[0] = bo;//slot 0 holds the box
				boolean sorted;
				do {
					sorted = true;
					for (int i=2;i<objs.length;i++) {
						boolean swap = false;
						if (side == 0 && objs[i-1] == null && objs[i] != null) swap = true;
						if (side == 1 && objs[i-1] != null && objs[i] == null) swap = true;
						if (swap) {
							BaseObject tbo = objs[i-1];
							objs[i-1] = objs[i];
							objs[i] = tbo;
							sorted = false;
						}
					}
				} while (!sorted);
				boolean have_box = objs[0] != null;
				int half_izo = scl.izometr_polka_dx/2;
				int y, tek_x;
				if (!have_box) {
					y = scl.bmp_polka.getHeight()/2;
					tek_x = half_izo;
				} else {
					y = (int) (0.7f*scl.bmp_polka.getHeight());
					tek_x = (int) (0.3f*scl.izometr_polka_dx);
				}
				y -= Scales.polka_dh;
				bo.SetPositionAbsolut(side == 0 ? scl.get_polka_all_width()-half_izo-bo.bmp_width : half_izo, y);
				int cell = scl.data[side][0];
				for (int i=0;i<objs.length;i++) {
					if (objs[i] == null) continue;
					if (i == 0) {
						if (is_box) {
							objs[i].udata[0] = (scl.polka_width-90)/2+half_izo;
							objs[i].udata[1] = (int) (0.2f*scl.bmp_polka.getHeight());
						}
					} else {
						// An item 40 px wide in a 100 px cell is placed 30 px into it, and the
						// next cell starts 100 px further on.
						objs[i].udata[0] = (cell-objs[i].bmp_width)/2+tek_x;
						objs[i].udata[1] = y;
						tek_x += cell;
					}
				}
			}
		}

		public static class quest_1 {
	        /**
	         * Fills the fixed readout area from 17,6 to 74,28 of bmp with grey and writes str
	         * right-aligned, 4 px above the area's bottom edge; null leaves the area blank.
	         */
	        public static void redraw_display(Bitmap bmp, String str) {
	            final Rect rct = new Rect(17,6,74,28);
	            tmp_paint.setColor(Color.rgb(100,100,100));
	            tmp_paint.setStyle(Paint.Style.FILL_AND_STROKE);
	            tmp_canv.setBitmap(bmp);
	            tmp_canv.clipRect(0, 0, bmp.getWidth(), bmp.getHeight(), Region.Op.REPLACE);
	            tmp_canv.drawRect(rct,tmp_paint);
	            if (str != null) {
	                tmp_paint.setTextSize(22);
	                tmp_paint.setColor(Color.BLACK);
	                float tw = UIForm.getTextWidth(str,tmp_paint);
	                tmp_canv.drawText(str, rct.right-tw, rct.bottom-4 , tmp_paint);
	            }
	        }
	        /**
	         * Draws src over a blue fill that covers proc percent of the space between row 16 and
	         * the bottom; 50 on a 116 px bitmap fills rows 66 to 116. Pixels in the last four rows
	         * that are transparent in src are cleared again, so the fill does not show below the
	         * outline.
	         */
	        public static void redraw_kanistr_bmp(Bitmap src, Bitmap dst, int proc) {
	            dst.eraseColor(0);
	            int top_line = 16;
	            int bottom_line =  src.getHeight();
	            int hgh = (bottom_line-top_line)*proc/100;
	            tmp_paint.setColor(Color.rgb(0,0,250));
	            tmp_paint.setStyle(Paint.Style.FILL);
	            tmp_canv.setBitmap(dst);
	            tmp_canv.clipRect(0, 0, dst.getWidth(), dst.getHeight(), Region.Op.REPLACE);
	            tmp_canv.drawRect(0,bottom_line-hgh,dst.getWidth(),bottom_line,tmp_paint);
	            tmp_canv.drawBitmap(src,0,0,null);
	            for (int x=0;x < src.getWidth();x++) {
	                for (int y=src.getHeight()-4;y < src.getHeight();y++) {
	                    if (src.getPixel(x,y)==Color.TRANSPARENT) dst.setPixel(x,y,Color.TRANSPARENT);
	                }
	            }
	        }
		}
		
		public static class quest_0 {
	        /**
	         * Like putThing, but at hook 7 the thing from the emptied hand, or prs when given, is
	         * placed at the person's spot as a colliding, unmirrored object of the scene.
	         */
	        public static Task putThing2(final GamePerson obj, final int hnd,final boolean start, final GamePerson prs) {
	            final ActiveAnimation aa  = (ActiveAnimation) GameAPI.SetAnimation(obj,PicMan.findAnimation("PICKUP_THING"),1,start);
	            aa.setHook(7,new Runnable() {@Override
	                public void run() {
	                    ObjThing ot = obj.picman.getThing(hnd);
	                    Game.playSound(10,0,1);
	                    obj.clearHand(hnd);
	                    BaseObject game_thing = prs == null ? ot.game_thing : prs;
	                    game_thing.needCalcCollised = true;
	                    game_thing.mirror = false;
	                    game_thing.SetPositionAbsolut(obj.x1,obj.y1);
	                    obj.scene.addGameObject(game_thing);
	                }
	            });
	            return aa;
	        }
	        /**
	         * Like pickUpThing, but without leaving the front layer and with an optional obj2 to
	         * walk to instead of gt. obj2 sets the width difference used for the offset and is
	         * removed from its scene when the thing is taken at hook 8. With obj2 null, dx starts
	         * at -1 and the narrow-thing rule applies.
	         */
	        public static Task pickUpThing2(final GamePerson obj, final int hnd, final GameThing gt, final BaseObject obj2) {
	            if (gt.scene == null) throw new NullPointerException("ZOLTAN THING NOT IN WORLD");
	            int dx;
	            if (obj2 == null) dx = -1; else {dx = obj2.width - obj.width;}
	            if (dx < 0) dx = hnd==0 ? 0 : obj.width / 2;
	            Task tsk = GameAPI.WalkTo(obj,obj2 == null ? gt : obj2,dx,-1,false);
	            tsk.onStop = new Runnable() {@Override
	                public void run() {
	                    gt.scene.setToFront(gt);
	                }
	            };
	            tsk.nextTask = GameAPI.SetAnimation(obj,PicMan.findAnimation("PICKUP_THING"),1, false);
	            ActiveAnimation aa = (ActiveAnimation) tsk.nextTask;
	            aa.setHook(8,new Runnable() {@Override
	                public void run() {
	                    if (Game.sound == 1) Game.playSound(21,0,1f);
	                    obj.setThing(hnd,gt,false);
	                    if (obj2 != null) obj2.scene.deleteGameObject(obj2);
	                }
	            });
	            tsk.setWait(true);
	            return tsk;
	        }
		}
	}
}

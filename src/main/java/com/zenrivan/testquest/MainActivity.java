/*
 * Runs an Android game from one activity whose main loop lives on a background draw thread. After
 * a splash image is drawn once, the thread initialises the game and then repeatedly sleeps for a
 * shared tick, takes any pending tap or key from static fields, steps timed Task objects, and
 * advances the script while no task is waiting. Each tick length is the greatest common divisor of
 * the running tasks' delays. The UI thread only stores input or dialog answers in static fields
 * and interrupts the thread, so nearly all game state is touched from the draw thread.
 */
package com.zenrivan.testquest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity {
	public static MySurfaceView MSV;
	public static AssetManager assets;
	public static int width;
	public static int height;
	public static Sprite fon_img;
	public static Random rnd;
	public static Context context;
	public static SharedPreferences settings;
	private static int optimal_delay;
	private static int delay2;
	public static int tmp_delay=0;
	static Game game;
	static Bomda bmd;
	public static float x_scal, y_scal;
	public static AlertDialog restart_dialog, exit_dialog;	
	
	public static RelativeLayout rl;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		rnd = new Random();	
		assets=getResources().getAssets();		
		context=getApplicationContext();
		settings = getPreferences(MODE_PRIVATE);	
		Display displ=getWindowManager().getDefaultDisplay();					
		width=displ.getWidth();
		height=displ.getHeight();

		fon_img=new Sprite();
		fon_img.bmp=Sprite.loadImage(assets, "logo.png");		
		
		fon_img.setSize(width, height);
		MSV = new MySurfaceView(this);
		
		DisplayMetrics dm = new DisplayMetrics();		
		displ.getMetrics(dm);
		// Picks the layout by the screen's width in density-independent units. For example, 1080
		// px at density 3 gives 360, so the smaller variant is built and the surface view fills
		// the window alone.
		if (width/dm.density >= 400)
		{			
			bmd = new Bomda(this,true,dm);
			
			rl = new RelativeLayout(this);			
	    	rl.addView(MSV);		    
	    	if (Bomda.adView!=null) rl.addView(Bomda.adView,Bomda.adParams);
	    	
	    	setContentView(rl);
	    
		}
		else 
		{
			bmd = new Bomda(this,false,dm);
			setContentView(MSV);
		}		
        

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getText(R.string.ui_exit_to_menu).toString());
	    builder.setPositiveButton(getResources().getText(R.string.ui_yes).toString(), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {	            	
	            	   // The code is left in the static keyCode and the interrupt wakes the draw
	            	   // loop, which passes it to Game.OnKey on its own thread.
	            	   keyCode=31337;
	            	   MSV.drawThread.interrupt();
	               }
	           });
	    builder.setNegativeButton(getResources().getText(R.string.ui_no).toString(), null);
	    builder.setCancelable(true);
	    
	    exit_dialog=builder.create();

		AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
		builder5.setMessage(getResources().getText(R.string.ui_restart).toString());
	    builder5.setPositiveButton(getResources().getText(R.string.ui_yes).toString(), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	            	   keyCode=31338;
	            	   MSV.drawThread.interrupt();
	               }
	           });
	    builder5.setNegativeButton(getResources().getText(R.string.ui_no).toString(), null);
	    builder5.setCancelable(true);
	    
	    restart_dialog=builder5.create();
	
        
	}
	@Override
    public void onPause() {
	  if (Game.sound==1) Game.sound_pool.autoPause();
	  super.onPause();
	  bmd.onPause();
    }
	@Override
    public void onResume() {      
	
	  if (Game.sound==1) Game.sound_pool.autoResume();
	  super.onResume();	  
      bmd.onResume();
    }
	  @Override
	  protected void onDestroy() {
		  
		  // Stopping and dropping the thread first keeps it from drawing while the game releases
		  // its sounds and resources. The System.exit call below then ends the whole process.
		  if (MSV!=null && MSV.drawThread!=null){
			  MSV.drawThread.stp();
			  MSV.drawThread=null;
		  }
		  
		  Game.stop_all_sounds();		 
		  Game.onDestroy();		  
		  super.onDestroy();
		  bmd.onDestroy();
		  System.exit(0);
	  }	 
	  
	  /**
	   * Holds one pending key for the draw loop; -1 means none. A second key arriving before the
	   * loop reads it replaces the first.
	   */
	  public static int keyCode=-1;
	  @Override
	  public boolean onKeyDown(int keyCode1, KeyEvent event) {
	
	    boolean result=false;
	    // Back is handed to the game only in script modes other than SCM_INIT and SCM_MAIN_MENU.
	    // Otherwise the default handling applies.
	    if (keyCode1==KeyEvent.KEYCODE_BACK && ScriptManager.script_mode!=ScriptManager.SCM_INIT && ScriptManager.script_mode!=ScriptManager.SCM_MAIN_MENU){
		    	keyCode=keyCode1;
		    	MSV.drawThread.interrupt();
		    	result=true;	    	
		    
	    }
	    if (!result) result = super.onKeyDown(keyCode1, event);
	    return result;
	  }
	  public static int touch_x=-1, touch_y=-1, touch_act=0;
	public static String toast_text=null;
	  /**
	   * Shows toast_text once and clears it, so running this again without new text does nothing.
	   */
	  public static final Runnable show_toast = new Runnable() {
					
					@Override
					public void run() {
						
						if (toast_text!=null){
							Toast toast = Toast.makeText(context, 
										toast_text, 
										Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							toast_text=null;
						}
					}
				};
				public static Runnable run_exit_dialog = new Runnable() {
					
					@Override
					public void run() {
						exit_dialog.show();
					}
				};
				public static Runnable run_restart_dialog = new Runnable() {
					
					@Override
					public void run() {
						restart_dialog.show();
					}
				};
	class DrawThread extends Thread {	
		public volatile boolean runFlag = false;
		private SurfaceHolder surfaceHolder;
		/**
		 * The resources argument is not kept. The thread draws only through the holder.
		 */
		public DrawThread(SurfaceHolder surfaceHolder, Resources resources) {
			this.surfaceHolder=surfaceHolder;
		}
		public void stp(){
			runFlag=false;
			interrupt();
		}
		
		public void run() {					
			Canvas canvas = null;		
			
			
			// Repeats until the splash has been drawn and freed. A null canvas makes drawFonInit
			// throw, the exception is swallowed and fon_img stays set, so the pass is retried.
			// Init runs once, after fon_img becomes null.
			while (fon_img!=null) {
				try { // try-finally for the following code block
					canvas = surfaceHolder.lockCanvas(null);
					// обеспечиваем целостность поверхности
					synchronized (surfaceHolder) {
						drawFonInit(canvas);												
						fon_img.free();
						fon_img=null;						
					}
				}catch(NullPointerException e){}	
				finally {
					
					if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
					if (fon_img==null) {										
						Init();						
					}
				}		
			}
			// SCM_MAIN_MENU clears the wait flags so the script moves on.
			if (ScriptManager.script_mode==ScriptManager.SCM_MAIN_MENU) {Game.scr_res=-1;UI.reset();avar_next_scm();}
			
			need_recalc_delays = true;
						
					
			Matrix matr = new Matrix();
			matr.setScale(x_scal, y_scal);
			
			long time=System.currentTimeMillis();
			Paint tmp_paint = new Paint();
			tmp_paint.setColor(Color.RED);
			tmp_paint.setTextSize(1.0f*height/25);
			// Start at 100 ms and force a script check, so the first pass runs the script until
			// some task waits.
			delay = 100;
			need_check_wait=true;
			while (runFlag) {
				delay2=delay;				
				
				boolean need_sleep;
				boolean do_redraw;
				do {// keep sleeping while interrupted with nothing to handle
				
					need_sleep=false;
					try {
						// A delay of -1 means no task is timed. The thread then sleeps in 5 s
						// chunks until an interrupt or a stop. Otherwise it sleeps only for what
						// is left of the tick, for example 70 ms if the last pass began 30 ms ago
						// with delay 100.
						if (delay2==-1) {
							do {
								sleep(5000L);
							} while (runFlag);							
						}
						else {
							long delta_time = System.currentTimeMillis() - time;
							if (delta_time < delay2){
								delay2-=delta_time;
								sleep(delay2);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();			
						// An interrupt means input or a stop. The pass goes ahead only if handling
						// the input asks for a redraw or a script check is pending; otherwise the
						// thread sleeps again.
						need_sleep=true;
						time=System.currentTimeMillis();
					}	
					
					if (!runFlag) return;
					do_redraw=false;					
					
					// A tap or key is taken and cleared before it is handled, so one that comes
					// meanwhile waits for the next pass.
					if (touch_x!=-1 && touch_y!=-1){ 
						 int tx=touch_x, ty=touch_y;
					     touch_x=-1;
					     touch_y=-1;
					     do_redraw=Game.OnTouch(tx, ty, touch_act);
						}
					if (keyCode!=-1) {
						int kc=keyCode;
						keyCode=-1;
						do_redraw=Game.OnKey(kc);
						
					}
					if (!do_redraw) do_redraw=need_check_wait;
				} while (need_sleep && !do_redraw);
				int task_count=0, tasks_to_delay=0;
				int col_iters=0, col_iters_scene=0;	
				time=System.currentTimeMillis();
				tasks_blocked = false;						
				int old_col_tasks = col_tasks;
				for (int itask = 0; itask < old_col_tasks; itask++) {
					Task tsk = tasks[itask];
					if (tsk!=null && tsk.dly>=0){
						task_count++;
						// start_delay counts down in milliseconds by the current tick length. tick
						// counts passes until col_tick, so a task with dly 300 on a 100 ms tick
						// runs every third pass. ip starts at -1, so onFirstRun fires only on the
						// first run.
						if (tsk.start_delay>0) {
							tsk.start_delay-=delay;
							if (tsk.start_delay>0) continue;
						}
						tsk.tick++;
						
						if (tsk.tick>=tsk.col_tick) {
							tsk.ip++;
							if (tsk.ip==0 && tsk.onFirstRun!=null){
								tsk.onFirstRun.run();
								tsk.onFirstRun=null;
							}
							tsk.run.run();
							tsk.tick=0;
							
							col_iters++;
							if (tsk.user==0) col_iters_scene++;
						}
						
						// The tick length may grow only when every counted task is at a boundary
						// (tick 0) or has priority. Shrinking is handled directly in
						// RecalcDelays_.
						if (tsk.tick==0 || tsk.prioritet>0) tasks_to_delay++;					
					}
				}
				if (optimal_delay!=delay && task_count==tasks_to_delay) need_recalc_delays=true;
				
				// Advances the script until some task waits, handling any reset it requests in
				// between.
				if (need_check_wait) {						
						while (!NeedWait()) {
							Game.nextScriptIteration();
							if (reset_all_tasks!=-1) reset_all_tasks_and();
						}
						need_check_wait=false;
				}
										
				// From here until the next pass, Task.Start and the non-forced Stop throw. This
				// keeps the array from changing while it is compacted and its delays are
				// recalculated.
				tasks_blocked = true;
				
				int col_del=0;
				for (int ti=0; ti<col_tasks;ti++) if (tasks[ti]==null) col_del++;
				
				// Slides each live task left past the nulls, keeping their order. For example, [A,
				// null, B] becomes [A, B, null] and col_tasks drops from 3 to 2.
				if (col_del>0){
					boolean not_finish;
					do {
						not_finish=true;
						for (int ti=0; ti<col_tasks-1;ti++) 
							if (tasks[ti]==null && tasks[ti+1]!=null) {
								tasks[ti]=tasks[ti+1];
								tasks[ti+1]=null;
								not_finish=false;
							}
					} while (!not_finish);
					col_tasks=col_tasks-col_del;
					need_recalc_delays=true;
				}
				if (need_recalc_delays){
					RecalcDelays_();
					need_recalc_delays=false;
				}
				// Draws only on passes where some task ran. The scene bitmap is rebuilt only when
				// a task with user 0 ran. The game bitmap is then scaled to the screen, with the
				// UI strip, the clouds and the refresh icon drawn over it.
				if (col_iters>0) {				
					// full scene refresh
					if (col_iters_scene>0) {
						if (Game.GameAPI.tek_scene.individualDraw==null) 
							Game.GameAPI.tek_scene.Draw();
						else Game.GameAPI.tek_scene.individualDraw.run();
					}
					
					canvas=null;
					try {
						canvas = surfaceHolder.lockCanvas(null);
						
						synchronized (surfaceHolder) {			
											
							canvas.drawBitmap(Game.game_screen, matr, null);
							
							if (UI.bmp_y<height) canvas.drawBitmap(UI.bmp_ui, 0, UI.bmp_y, null);
							
							if (Clouds.col_clds>0){
								Clouds.DrawClouds(canvas);
							}
							
							if (ScriptManager.script_mode>=ScriptManager.SCM_QUEST_0) 
								canvas.drawBitmap(Game.ui_refresh_bmp,Game.ui_refresh_rect.left, Game.ui_refresh_rect.top, null);
						}
					}catch(NullPointerException e){}
					finally {
						if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
		}
			
	  }
	}
	/**
	 * A repeating job for the draw loop. dly is its period in milliseconds, and -1 means it is not
	 * timed. It can have up to four children that copy its wait and start delay, and a nextTask
	 * that starts when it stops normally.
	 */
	static class Task  {
		protected int vid=0;
		protected int prioritet=0;
		private int dly=-1, tick=0, col_tick=0;
		private boolean runing=false;
		private boolean wait = true;
		public int start_delay;
		public Runnable onStop=null;
		public Runnable onFirstRun=null;
		public Task nextTask=null;
		Game.GamePerson obj=null;
		private Task[] childs = new Task[5];
		private int col_childs = 0;
		public int user = 0;
		protected int ip;
		public Task() {}
		public Runnable run;
		public Task(int dly_,Runnable run_) {
				dly=dly_;
				run=run_;
			}
		public Task(Runnable run_) {				
				run=run_;
			}	
		public boolean runing() {
			return runing;
		}
		public void addChild(Task child) {
			// The bound is length - 1, so at most four of the five slots are ever filled. Further
			// children are dropped silently.
			if (col_childs < childs.length - 1) {
				childs[col_childs] = child;
				col_childs++;
			}
		}
		public void setWait(boolean wait_) {
			// When a task stops waiting, the draw loop is told to re-check whether the script may
			// advance.
			if (wait && !wait_) need_check_wait=true;			
			wait=wait_;
			for (int i=0; i<col_childs; i++) {
				if (childs[i] != null && childs[i].runing)
					childs[i].wait=wait_;
			}
		}
		public boolean getWait() {
			return wait;
		}
		
		public void StartDelay(int wt) {
			start_delay = wt;
			for (int i=0; i<col_childs; i++) {
				if (childs[i] != null && childs[i].runing){
					childs[i].start_delay = wt;
					
				}					
			}
		}
		public void Start(int dly_) {
			dly=dly_;
			Start_();
		}
		
		public void Start() {			
			Start_();
		}
		public int getTaskDelay() {			
			return dly;
		}
		/**
		 * Appends the task at the end of the array and resets ip and tick. The tick length is
		 * recalculated on the next pass.
		 */
		private void Start_() {
			if (runing) throw new NullPointerException("ZOLTAN ALREDY RUNIG");
			if (tasks_blocked) throw new NullPointerException("ZOLTAN TASKS BLOCKED");
			runing=true;
			ip=-1;
			tick=0;
			tasks[col_tasks]=this;
			col_tasks++;
			need_recalc_delays=true;
		}
		public void Stop(boolean force_stop) {
			// A normal stop clears the task's slot, which is compacted later, and runs onStop. It
			// then starts nextTask, which inherits this task's wait flag. A forced stop runs no
			// callbacks and leaves the slot to the caller, but it force-stops the whole nextTask
			// chain.
			if (!force_stop){
				 if (!runing) throw new NullPointerException("ZOLTAN ALREDY STOP");
				 if (tasks_blocked) throw new NullPointerException("ZOLTAN TASKS BLOCKED");
				 for(int i=0;i<col_tasks;i++){
						if (tasks[i]==this) {
							tasks[i]=null;
							break;
						}
				}
				if (onStop!=null) onStop.run();
				if (nextTask != null) {
					nextTask.wait = wait;
					nextTask.Start();
				}
			}
			else {
				if (nextTask != null) {
					nextTask.Stop(true);
				}
			}
			runing=false;
			obj = null;
			onStop=null;
			nextTask=null;
			onFirstRun=null;			
			if (wait) need_check_wait=true;
			start_delay=0;			
			for (int i=0; i<col_childs; i++) childs[i] = null;
			col_childs = 0;
		}
		public void TaskDelay(int tdly) {
			if (dly!=tdly){
				  dly = tdly;
				  // A task switched to -1 has its counters zeroed, so the rescaling in
				  // RecalcDelays_ starts from 0.
				  if (dly==-1){ //если задача спит
					col_tick=0;tick=0;
				  }
				  
				  if (runing)
					  need_recalc_delays=true;
			}
		}
	}
	private static final int MAX_TASKS = 20;
	private static int delay=0;
	private static final Task[] tasks = new Task[MAX_TASKS];	
	private static int col_tasks = 0;
	private static boolean need_recalc_delays = false;
	/**
	 * Collects the periods of the timed tasks and takes their GCD as the ideal tick. The tick is
	 * adopted only if it is shorter than the current one, or if every timed task is at a boundary
	 * or has priority. A result of 0 becomes 500 ms.
	 */
	private static void RecalcDelays_() {
		int col_rc=0;
		int prioritet_col=0;
		for (int itask=0; itask<col_tasks;itask++) {
			Task tsk = tasks[itask];		
			if (tsk.dly>=0) {
			if (tsk.tick==0 || tsk.prioritet>0) prioritet_col++;
			 rc_mass[col_rc]=tsk.dly;
			 col_rc++;
			}
		}
		if (col_rc==0) delay=-1;
		else {
		  if (col_rc>1) optimal_delay=GreatestCommonDivisor(rc_mass, col_rc);
		  else optimal_delay=rc_mass[0];		  
		  if (optimal_delay<delay || prioritet_col==col_rc) delay=optimal_delay;			
		  
		  if (delay==0) delay=500;
		  else {		  
		    for (int itask=0; itask<col_tasks;itask++) {			
			  Task tsk = tasks[itask];			
			  if (tsk.dly>=0) {
				  int old_col_tick = tsk.col_tick;
				  tsk.col_tick=tsk.dly/delay;
					
				  // Keeps each task's progress proportional when its tick count changes. For
				  // example, tick 2 of 4 becomes 1 of 2. A new task has tick 0 and col_tick 0, so
				  // the float division gives NaN, which Math.round turns into 0.
				  tsk.tick=Math.round(1.0f*tsk.tick*tsk.col_tick/old_col_tick);
				  if (tsk.tick==tsk.col_tick) tsk.tick=0;
			  }
		    }
		  }	
		}
	}
	/**
	 * A negative vid matches any kind of task. The result is sized to col_tasks with unused slots
	 * at the end, and it is null when nothing matches.
	 */
	public static Task[] getTasks(Game.GamePerson obj, int vid) {
		Task[] res = new Task[col_tasks];
		int col = 0;
		for (int i = 0; i < col_tasks; i++) {
			if (tasks[i]!=null && tasks[i].obj == obj && (vid<0 || (vid>=0 && tasks[i].vid == vid))) {				
				res[col] = tasks[i];
				col++;
			}
		}
		if (col == 0) res = null;
		return res;
	}
	public static Task getFirstTasks(int vid) {
		Task res = null;
		for (int i = 0; i < col_tasks; i++) {
			if (tasks[i].vid == vid) {				
				res = tasks[i];
				break;
			}
		}
		return res;
	}
	/**
	 * Mutates mass, which is why rc_mass is refilled before each call. Repeatedly reduces every
	 * value other than the current minimum modulo that minimum. For example, {300, 200} gives
	 * minimum 200, then 300 becomes 100; the next round's minimum is 100, 200 becomes 0, and 100
	 * is returned.
	 */
	public static int GreatestCommonDivisor(int[] mass,int len){
		
		int min = Integer.MAX_VALUE;
		int col_d = 0;
		int col_0 = 0;
		do {
			for (int i = 0; i < len; i++)
				if (min > mass[i] && mass[i] > 0)
					min = mass[i];
			col_d = 0;
			col_0 = 0;
			for (int i = 0; i < len; i++)
				if (mass[i] != min && mass[i] > 0) {
					col_d++;
					mass[i] = mass[i] % min;
					if (mass[i] == 0)
						col_0++;
				}
		} while (col_d != col_0);

		// No positive value at all gives 0.
		return (min == Integer.MAX_VALUE) ? 0 : min;
		}
	private static final int[] rc_mass = new int[MAX_TASKS];
	private static boolean tasks_blocked = false;	
	
 /**
  * True if any live task is waiting, which holds the script at its current step.
  */
 public static boolean NeedWait(){
	 boolean rslt = false;
	 for (int i=0; i<col_tasks; i++)
		 if (tasks[i]!=null && tasks[i].wait){
			 rslt=true;
			 break;
		 }
	 return rslt;
 }
 public static void avar_next_scm(){ //avar next script mode
	 for (int i=0; i<col_tasks; i++) tasks[i].wait = false;
	 need_check_wait=true;
 }
 /**
  * Force-stops every task, empties the task, animation and cloud counts, and switches the script
  * mode to the value requested in reset_all_tasks. The request is then cleared.
  */
 public static void reset_all_tasks_and(){
	 for (int i=0; i<col_tasks; i++){
		 if (tasks[i]!=null){
			 tasks[i].Stop(true);
			 tasks[i] = null;
		 }
	 }
	 col_tasks=0; PicMan.col_aanms=0; Clouds.col_clds=0; ScriptManager.script_mode=reset_all_tasks; reset_all_tasks=-1; 
	 Game.scr_res=-1;
	 need_check_wait = true;
 }
 private static boolean need_check_wait = false;
 /**
  * A pending script mode for reset_all_tasks_and; -1 means no reset is requested.
  */
 public static int reset_all_tasks = -1;
public void Init()
{
 Game.main_font = Typeface.createFromAsset(assets, "impact.ttf");
 game = new Game(this);
 // Scale from the game's logical size to the screen. For example, a 1920 px wide screen with
 // Game.width 960 gives 2.0.
 x_scal = 1.0f* width/Game.width;
 y_scal = 1.0f* height/Game.height;
 Game.Init();
}
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private DrawThread drawThread;
	
	public MySurfaceView(Context context) { 
		super(context);	
		getHolder().addCallback(this);	
	}	
	
		
	public void surfaceCreated(SurfaceHolder holder) {
		MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A new thread is made on every surface creation. A Thread object cannot be started twice,
		// and surfaceDestroyed ends the old one.
		drawThread = new DrawThread(getHolder(),getResources());		
		drawThread.runFlag = true;
		drawThread.start();
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		game.surfaceDestroyed();
		boolean retry = true;
		int old_delay = delay;
		delay=0; tmp_delay=0;
		// Wakes the thread too, so a sleeping thread ends at once.
		drawThread.stp();
		// Waits for the thread to finish before the surface goes away, retrying if this thread is
		// interrupted. The saved delay is restored afterwards.
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}	
		delay=old_delay;
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
				
		// Only finger-down is recorded, in screen pixels. A later tap before the loop reads it
		// overwrites the earlier one.
		if (event.getAction()==MotionEvent.ACTION_DOWN){
			touch_act=event.getAction();
			touch_x=(int)event.getX();
			touch_y=(int)event.getY();
			drawThread.interrupt();
			return true;
		}
		else return true;
	}	
}
	
public static void drawFonInit(Canvas canvas){
	Matrix tmp_matr = new Matrix();
	tmp_matr.setScale(fon_img.scal_x, fon_img.scal_y);
	tmp_matr.postTranslate(0,0);
	canvas.drawBitmap(fon_img.bmp, tmp_matr,null);
}
  }

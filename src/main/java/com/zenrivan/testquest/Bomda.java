/*
 * Sets up and drives the app's ads. When ads are enabled, the constructor reads cached ad unit ids
 * and types from the app's SharedPreferences, builds a screen-sized bottom banner and an
 * interstitial, and starts LoadThread once the stored refresh stamp has passed. LoadThread parses
 * downloaded tab-separated lines and writes ids, types and the next stamp back to the same keys,
 * so they only take effect on a later construction. The show, hide and load methods post static
 * Runnables to the UI thread, and the activity forwards its lifecycle calls to the banner.
 */
package com.zenrivan.testquest;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Bomda {

	/**
	 * Static so the static Runnables below can reach the activity's layout and thread.
	 */
	static MainActivity app;
	final int	MAX_LOAD_STRS   = 50;
	final int 	MAX_LOAD_PARMS  = 10;

	public static AdView		adView;
	public static InterstitialAd adView2;
	public static int    banner_height, banner_width;

	public static RelativeLayout.LayoutParams adParams;
	final static String pack_name = "free.zenrivan.com";

	public static boolean show_rekl;
	/**
	 * Index 0 is the banner and index 1 the interstitial; -1 means no value yet, and only type 1
	 * is acted on.
	 */
	static int[]	adTypes = new int[] { -1,-1 };
	static String[] adIds   = new String[] { null, null };

	final static		byte[] urlBytes = new byte[] {
		103,115,115,111,57,  46,46,121,110,107,115,96,  109,44,109,106,45,113,116,46,97,110,108,99,96,  45,97,104,109};

	final static String[] defaultAdIds =  new String[] { 
		"ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/2222222222" };

	final static int[]	defaultAdTypes = new int[] {  1,1 };

	/**
	 * Shared by the constructor and LoadThread; LoadThread shifts it forward and back again, so it
	 * holds today once the thread is done.
	 */
	public static final Calendar	calend 		  = new GregorianCalendar();


	// --------------------------------- первоначальная настройка бомды ------------------------
	public Bomda(final MainActivity app2, boolean show_rekl2, DisplayMetrics dm) {
		app = app2;
		show_rekl = show_rekl2;	    
		if (show_rekl) {	

			int end_date = app.settings.getInt("bomda_date", 1969001);
			// Stamps are year*1000 plus day of year, so day 45 of year Y gives Y*1000+45 and later
			// days always compare greater.
			int tek_date = calend.get( Calendar.YEAR ) * 1000 + calend.get( Calendar.DAY_OF_YEAR );
			boolean need_load = false;
			boolean error = false;
			if (end_date <= tek_date) need_load = true;
			for (int i=0; i<2 ; i++) {
				adIds[i] = app.settings.getString("bomda" + String.valueOf(i), null);
				String sval = app.settings.getString("bomda" + String.valueOf(i+2), "-1");
				// A stored value that is no number counts as none stored.
				try { adTypes[i] = Integer.valueOf(sval); } catch (NumberFormatException e) { adTypes[i] = -1; }
				// An ad type with no id means the cache is incomplete: a download is forced and no
				// ads are built in this run.
				if ((adIds[i]==null) && (adTypes[i] > 0) ) {need_load = true; error = true;}
			}

			if (need_load) {
				for (int i=0; i<urlBytes.length; i++) urlBytes[i]++;
				LoadThread lt = new LoadThread();
				lt.start();
			}

			// Gaps left by an unfinished download are filled from the defaults; with an error
			// nothing is filled and no ads are created.
			if (error == false) {	

				for (int i=0; i<adIds.length; i++) {
					if (adIds[i] == null) adIds[i] = defaultAdIds[i]; 
					if (adTypes[i] == -1) adTypes[i] = defaultAdTypes[i];}

				// подготовка для баннера
				float w_dpi      = app.width  / dm.density;

				if (adTypes[0]==1 && adIds[0]!=null && adIds[0].length() == 38) {

					AdSize banner = null;
					// Widths are in dp. At 1080 px and density 2.625 the screen is about 411 dp,
					// so BANNER is chosen and its 50 dp height becomes 131 px.
					if (w_dpi < 800)                         banner = AdSize.BANNER;
					if (w_dpi >= 800 && w_dpi <= 1200)       banner  = AdSize.FULL_BANNER;	     
					if (w_dpi > 1200)                        banner  = AdSize.LEADERBOARD;
					banner_height = (int)(banner.getHeight() * dm.density);
					banner_width  = (int)(banner.getWidth()  * dm.density);
					adView = new AdView(app);
					adView.setAdUnitId(adIds[0]);

					adView.setAdSize(banner);		  
					adView.setVisibility(View.GONE);
					AdRequest adRequest = new AdRequest.Builder().build(); 
					adView.loadAd(adRequest);
					// Loaded while hidden and paused; run_show_rekl resumes it and makes it
					// visible.
					adView.pause();
					adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}

				// подготовка для второй рекламы
				if (adTypes[1]==1 && adIds[1] != null && adIds[1].length() == 38) {
					// No ad is requested here; the first load comes from loadFullScreen, and each
					// close starts the next load.
					adView2 = new InterstitialAd(app);		  
					adView2.setAdUnitId(adIds[1]);		  
					adView2.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							full_screen_is_loaded = true;
						}
						@Override
						public void onAdClosed() {
							full_screen_is_loaded = false;
							AdRequest adRequest = new AdRequest.Builder().build(); 
							adView2.loadAd(adRequest);	
						}
					});
				}	
			}		  
		} else {
			// With ads off the sizes are still set from the screen, e.g. a height of 1920 px gives
			// 307 px.
			banner_height = (int)(0.16f * app.height);
			banner_width  = (int)(0.6f  * app.width);
		}}

	public void onPause() {
		switch (Bomda.adTypes[0]) {
		case 1: if (Bomda.adView != null) Bomda.adView.pause();break;}	  
	}

	public void onResume() {
		switch (Bomda.adTypes[0]) {
		case 1: if (Bomda.adView != null) Bomda.adView.resume();break;}	  
	}

	public void onDestroy() {
		switch (Bomda.adTypes[0]) {
		case 1: if (Bomda.adView != null) Bomda.adView.destroy();break;}	 
	}

	class LoadThread extends Thread {

		public String getParam(char[] arr, int[][] tabs, int ns, int p) {
			// Field p lies between boundaries p and p+1. For row "a\tbb" starting at 0, the
			// boundaries are -1, 1 and 4, so field 0 is "a" and field 1 is "bb".
			int start = tabs[ns][p]+1;
			int len = tabs[ns][p+1]-tabs[ns][p]-1;
			if (start<0 || len<0 || start>=10000 || len>1000) return "";
			else return String.valueOf(arr, start, len).trim();
		}

		public void run() {
			try {
				InputStream is = new URL(new String(urlBytes, "UTF-8")).openConnection().getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				int     tabs[][]   = new int[MAX_LOAD_STRS][MAX_LOAD_PARMS];
				int	    col_tabs[] = new int[MAX_LOAD_STRS];
				int	    col_str = 0;
				char[] arr = new char[10000];  
				// Boundary 0 of a row sits one before its first character, so field 0 starts right
				// at it.
				tabs[col_str][0] = -1;  col_tabs[col_str]  = 1;
				int i = 0;
				while (true) {
					int c = isr.read();
					if (c == -1 || i == arr.length) break;
					// Each character is XORed with 29 before it is checked or stored.
					c = c ^ 29;
					if (c == 9) {
						tabs[col_str][col_tabs[col_str]] = i;
						// Tab positions past the last slot overwrite the final slot instead of
						// overflowing the row.
						if (col_tabs[col_str] < (tabs[col_str].length-1)) col_tabs[col_str]++;
					}
					if (c == 13) {
						tabs[col_str][col_tabs[col_str]] = i; col_tabs[col_str]++; 
						if (col_str < tabs.length-1) col_str++; 
						// The next row starts two past the CR, so the LF of a CR LF pair is
						// skipped.
						tabs[col_str][col_tabs[col_str]] = i+1; col_tabs[col_str] = 1;
					}
					arr[i] = (char) c;
					i++;
				}

				// Nothing was read, so the stored settings and stamp stay as they are and the next
				// start tries again.
				if (i==0) return;   // всё очень плохо

				// Closes the last row, which may have no trailing CR.
				tabs[col_str][col_tabs[col_str]] = i+1; col_tabs[col_str]++; col_str++;

				// проверка на обязательно пакет и количество данных
				int  date_end = 11;  // на всякий случай, через сколько дней перезагрузить данные
				String[] news = new String[8];
				int    col_news = 0;

				for (int j=0; j<col_str; j++) {
					// правильная строка данных обязательно
					if (col_tabs[j]<2) continue; // плохая строка - идем дальше
					String str_pack = getParam(arr, tabs, j, 0);
					// The first row whose field 0 is the package name is used; if none matches,
					// the last row is used.
					if (pack_name.equals(str_pack) || j == col_str-1) { // нашли		
						date_end = Integer.valueOf(getParam(arr, tabs, j, 1));							
						// Fields from 2 up to the second-to-last are stored in order, so
						// news[0..1] become the ids (bomda0, bomda1) and news[2..3] the types
						// (bomda2, bomda3).
						for (int k=2; k<col_tabs[j]-1; k++) {
							news[k-2] = getParam(arr, tabs, j, k);
							col_news++;}
						break;}}

				// Field 1 gives days until the next download, 11 if no row was used; day 360 plus
				// 11 wraps to day 6 of the next year.
				calend.add( Calendar.DATE, date_end);
				int end_date = calend.get( Calendar.YEAR ) * 1000 + calend.get( Calendar.DAY_OF_YEAR );
				calend.add( Calendar.DATE, -date_end);

				SharedPreferences.Editor ed = app.settings.edit();
				for (int j=0; j<col_news; j++) ed.putString("bomda" + String.valueOf(j), news[j]);					
				ed.putInt("bomda_date", end_date);

				// Written values are read only by the next constructor; ads built now keep their
				// current ids.
				ed.commit();

			} catch (IOException e) { 
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();}
		}}	  



	/**
	 * Must run on the UI thread, since it changes view visibility and order.
	 */
	public static Runnable run_show_rekl = new Runnable() { 
		public void run() {     	   
			if (adTypes[0]==1 && adView != null) {
				adView.resume();
				adView.setVisibility(View.VISIBLE);
				app.rl.bringChildToFront(adView);
				adView.postInvalidate();
			}}};

			public static Runnable run_show_rekl2 = new Runnable() { 
				public void run() { 	
					if (adTypes[1]==1 && adView2 != null && adView2.isLoaded()) adView2.show();
				}};

				public static Runnable run_load_rekl2 = new Runnable() { 
					public void run() { 
						if (adTypes[1]==1 && adView2 != null && !adView2.isLoaded()) {
							AdRequest adRequest = new AdRequest.Builder().build(); 
							adView2.loadAd(adRequest);	}}};


							/**
							 * Set by the interstitial listener on load and cleared on close.
							 */
							private static boolean full_screen_is_loaded  = false;

							public static boolean isFullScreenLoaded() {
								return full_screen_is_loaded;
							}

							public static Runnable run_hide_rekl = new Runnable() {
								public void run() { 	
									if (adTypes[0]==1 && adView != null) {
										// Brings MSV back in front before the banner is hidden.
										app.rl.bringChildToFront(app.MSV);
										adView.setVisibility(View.GONE);
										adView.pause();
									}
								}};

								/**
								 * With ads off these methods do nothing, since no ad views exist.
								 */
								public void showBanner() {
									if (show_rekl) app.runOnUiThread(run_show_rekl);
								}

								public void hideBanner() {
									if (show_rekl) app.runOnUiThread(run_hide_rekl);
								}

								public void showFullScreen() {
									if (show_rekl) app.runOnUiThread(run_show_rekl2);
								}

								public void loadFullScreen() {
									if (show_rekl) app.runOnUiThread(run_load_rekl2);
								}

}

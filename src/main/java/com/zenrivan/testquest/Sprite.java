/*
 * Holds a bitmap with position, scale and rotation, and moves it in a straight line over a set
 * number of frames. setScale keeps width and height equal to the scaled bitmap size, so bmp must
 * be set before any size call. setAnimation fixes target values and per-step deltas. animIteration
 * is then called once per frame until anim_run turns false.
 */
package com.zenrivan.testquest;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sprite {
public Bitmap bmp;
public int x = 0;
public int y = 0;
public float scal_x = 1f;
public float scal_y = 1f;
public float rotate = 0f;
public int width;
public int height;
public boolean anim_run = false;
private int anim_dx;
private int anim_x;
private int anim_dy;
private int anim_y;
private float anim_rot;
private float anim_drot;
private int anim_col;
private int anim_iter;


/**
 * count must be nonzero since it divides dx and dy; integer division drops the remainder, which
 * the last step makes up.
 */
public void setAnimation(int count, int dx, int dy, float rot) {
	this.anim_col=count;
	this.anim_x=this.x + dx;
	this.anim_dx=dx/count;
	this.anim_y=this.y + dy;
	this.anim_dy=dy/count;
	this.anim_rot=this.rotate + rot;
	this.anim_drot=rot/count;
	this.anim_iter=0;
	this.anim_run=true;
}
/**
 * Stops the animation without moving the sprite back to its start or on to its target.
 */
public void animReset(){
	this.anim_dx=0;
	this.anim_dy=0;
	this.anim_drot=0f;
	this.anim_run = false;
}

public void animIteration(){
	// The final step snaps to the stored target instead of adding a delta: with dx 10 and count 3,
	// two calls add 3 each, and the third sets x to start plus 10.
	if (this.anim_iter==this.anim_col-1) {
		this.x=this.anim_x;
		this.y=this.anim_y;
		this.rotate=this.anim_rot;
		this.anim_run = false;
	} else {
		this.x+=this.anim_dx;
		this.y+=this.anim_dy;
		this.rotate+=this.anim_drot;		
		this.anim_iter+=1;
	}
}


public void setScale(float scale){
this.setScale(scale, scale);
}

public void setScale(float scalx, float scaly){
this.scal_x = scalx;
this.scal_y = scaly;
this.width = (int) (this.scal_x*this.bmp.getWidth());
this.height = (int) (this.scal_y*this.bmp.getHeight());
}

public void setSize(int width, int height) {
// Scales each axis separately, so the aspect ratio can change; setSizeW and setSizeH keep it.
this.setScale(width*1f/this.bmp.getWidth(), height*1f/this.bmp.getHeight());	
}

public void setSizeW(int width) {
float k=width*1f/this.bmp.getWidth();
this.setScale(k, k);	
}

public void setSizeH(int height) {
float k=height*1f/this.bmp.getHeight();
this.setScale(k, k);	
}


public void free() {
if (this.bmp != null)
	if (!this.bmp.isRecycled()) this.bmp.recycle();
}

public static Bitmap loadImage(AssetManager assets, String name) {
	BitmapFactory.Options op = new BitmapFactory.Options();
	// Decodes as RGB_565, which has no alpha; returns null if the asset can't be opened.
	op.inPreferredConfig = Bitmap.Config.RGB_565;
	InputStream is = null;
	try {
		is = assets.open(name);
		InputStream bis = new BufferedInputStream(is);
		Bitmap tmp_bmp = BitmapFactory.decodeStream(bis, null, op);
		bis.close();
		return tmp_bmp;
	} catch (IOException e) {
		e.printStackTrace();
	}
	return null;
}

}

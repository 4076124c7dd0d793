/*
 * Describes a snake skin's images, either as bundled drawable ids or as URLs, chosen by
 * useBundledImages. buildBitmaps lays its array out as index 0 unused, 1 head, 2 tail, and 3
 * onward for body pieces. As a side effect it sets the head and tail size ratios against the first
 * body image. getWreckCount decides how many wreck textures the skin has.
 */
package com.alvotia.reptilecombat.module.game.skin;

import android.graphics.Bitmap;

import com.alvotia.reptilecombat.R;

import app.photo.BitmapUtils;
import app.cache.image.ImageOptions;

import java.util.ArrayList;

public class SkinInfo {
	
	public static final float RENDER_TAG_DEFAULT = 0.0f;
	public static final float RENDER_TAG_FILTER = 1.0f;
	
	public static final int Z_ORDER_NAME = 1;
	public static final int Z_ORDER_HEAD = 2;
	public static final int Z_ORDER_TAIL = 3;
	public static final int Z_ORDER_BODY0 = 4;
	public static final int Z_ORDER_BODY1 = 5;
	public static final int Z_ORDER_BODY2 = 6;
	public static final int Z_ORDER_BODY3 = 7;
	public static final int Z_ORDER_BODY4 = 8;
	public static final int Z_ORDER_BODY5 = 9;
	public static final int Z_ORDER_BODY6 = 10;
	
	/**
	 * Maps a body piece index to its z-order; BodyInfo cycles through the first bodyTypeCount
	 * entries.
	 */
	public static int[] bodyZIndexArray = new int[]{Z_ORDER_BODY0, Z_ORDER_BODY1, Z_ORDER_BODY2, 
																										Z_ORDER_BODY3, Z_ORDER_BODY4, Z_ORDER_BODY5, Z_ORDER_BODY6};

	public int skin_id;
	
	public int head_id;
	public int[] body_ids;
	public int tail_id;
	
	public int[] wreck_ids;
	
	public int drop_id;
	
	public float headRateW;
	public float headRateH;
	public float tailRateW;
	public float tailRateH;
	
	public int bodyTypeCount = 1;
	
	//drawable资源id
	public int defaultImageResId = R.drawable.skin_default;
	
	public boolean useBundledImages = false;
	
	public int use_probability;
	public int is_display = 0;
	
	public float render_tag = RENDER_TAG_DEFAULT;
	
  public String snake_head_img_url;
  public float snake_head_anchor_y_pos;
  public String snake_tail_img_url;
  public ArrayList<String> snake_body_img_urls = new ArrayList<String>();
  public String snake_food_img_url;
  public ArrayList<String> snake_wreck_img_urls = new ArrayList<String>();
	
  public SkinInfo() {
  }
  
  public final Object[] buildBitmaps() {
  	Bitmap headBitmap = ImageOptions.loadDrawable(head_id);
  	Bitmap tailBitmap = null;
  	// A tail id of 0 or -1 means no tail image, and a 2x2 blank bitmap is used so the ratios below
  	// still compute.
  	if(tail_id!=0 && tail_id!=-1)
  		tailBitmap = ImageOptions.loadDrawable(tail_id);
  	if(tailBitmap==null)
  		tailBitmap = BitmapUtils.createBlank(2, 2);
  	
  	int bodyLen = body_ids.length;
  	
  	Object[] bitmaps = new Object[bodyLen+3];
  	// The 100x100 base applies only when body_ids is empty; otherwise the first body bitmap's size
  	// replaces it.
  	int baseW = 100;
  	int baseH = 100;
  	bitmaps[1] = headBitmap;
  	bitmaps[2] = tailBitmap;
  	for(int i=0; i<bodyLen; i++) {
  		Bitmap bodyBitmap = ImageOptions.loadDrawable(body_ids[i]);
  		bitmaps[i+3] = bodyBitmap;
  		
  		if(i==0) {
  			baseW = bodyBitmap.getWidth();
  			baseH = bodyBitmap.getHeight();
  		}
  	}
  	// e.g. a 150-wide head over a 100-wide first body piece gives headRateW 1.5.
  	headRateW = 1.0f*headBitmap.getWidth()/baseW;
  	headRateH = 1.0f*headBitmap.getHeight()/baseH;
  	tailRateW = 1.0f*tailBitmap.getWidth()/baseW;
  	tailRateH = 1.0f*tailBitmap.getHeight()/baseH;
  	
  	return bitmaps;
  }
  
  public int getWreckCount() {
  	// Bundled skins count wreck_ids; URL skins count wreck URLs, or use bodyTypeCount when that
  	// list is empty.
  	return useBundledImages ? wreck_ids.length : snake_wreck_img_urls.size()==0 ? bodyTypeCount :
  		snake_wreck_img_urls.size();
  }
}

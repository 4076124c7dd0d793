/*
 * Builds the textures and food pools for a skin's wreck and drop items. Wreck textures are
 * gathered first and the drop texture is appended last, then the whole array is loaded into one
 * renderer. A random pool and a plain pool then get consecutive z-order bases, so wreck kinds
 * start at START_WRECK_Z_ORDER and the drop comes after them.
 */
package com.alvotia.reptilecombat.module.game.food;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.cache.image.ImageOptions;
import app.loader.ImageLoadHelper;
import app.game.food.FoodPool;
import app.game.food.RandomFoodPool;
import app.game.texture.TextureRenderer;

import com.alvotia.reptilecombat.module.game.skin.SkinInfo;

public class ExtraInfo {
	
	public static int START_WRECK_Z_ORDER = 1;
	
	public TextureRenderer node;
	
	public RandomFoodPool wreck;
	public FoodPool drop;

	public ExtraInfo(SkinInfo skinInfo) {
		node = new TextureRenderer(200);
		Object[] textures;
		
		if(skinInfo.useBundledImages) {
			textures = new Object[skinInfo.wreck_ids.length+1];
			for(int i=0; i<skinInfo.wreck_ids.length; i++) {
				textures[i] = skinInfo.wreck_ids[i];
			}
			// The drop texture sits at the index just past the wrecks, e.g. three wreck ids put
			// the drop at textures[3].
			textures[skinInfo.wreck_ids.length] = skinInfo.drop_id;
			
		} else {
			int wreckCount = skinInfo.getWreckCount();
			textures = new Object[wreckCount+1];
			int wreckUrlCount = skinInfo.snake_wreck_img_urls.size();
			for(int i=0; i<wreckCount; i++) {
				// Body URLs are used only when the wreck URL list is empty, since getWreckCount
				// then returns bodyTypeCount.
				String url = (i<wreckUrlCount) ? skinInfo.snake_wreck_img_urls.get(i) :
										skinInfo.snake_body_img_urls.get(i);
										
				// An empty wreck URL entry takes the first body URL instead.
				if(i<wreckUrlCount && TextUtils.isEmpty(url)) {
					url = skinInfo.snake_body_img_urls.get(0);
				}
				Bitmap bitmap = ImageLoadHelper.getCachedBitmap(url);
				if(bitmap == null)
					bitmap = ImageOptions.loadDrawable(skinInfo.defaultImageResId);
				
				textures[i] = bitmap;
			}
			Bitmap bitmap = ImageLoadHelper.getCachedBitmap(skinInfo.snake_food_img_url);
			if(bitmap == null)
				bitmap = ImageOptions.loadDrawable(skinInfo.defaultImageResId);
			
			textures[wreckCount] = bitmap;
		}
		node.loadTextures(textures);
		
		int count = skinInfo.getWreckCount();
		wreck = new RandomFoodPool(START_WRECK_Z_ORDER, count);
		// With START_WRECK_Z_ORDER 1 and three wrecks, wrecks use base 1 and the drop uses 4.
		drop = new FoodPool(START_WRECK_Z_ORDER+count);
	}
}

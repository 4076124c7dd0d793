/*
 * Holds one food item's position, type and straight-line move animation. moveTo records the
 * current position as the start and splits the distance into anim_frame_count equal steps. Each
 * frame, advanceX must run before advanceY, because only advanceX increments frameIndex and marks
 * the item dead once every frame has run.
 */
package com.alvotia.reptilecombat.module.game.food;

public class FoodInfo {
	
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_ANIMING = 2;
	public static final int STATUS_DIE = 3;
	
	public static final int TYPE_FOOD = 1;
	public static final int TYPE_WRECK = 2;
	public static final int TYPE_DROP = 3;
	
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	
	public float posX;
	public float posY;
	public float stepX;
	public float stepY;
	
	public int zorder;
	public int anim_frame_count = 10;
	public int frameIndex;
	
	public int status = STATUS_NORMAL;
	public int type = TYPE_FOOD;

	public FoodInfo(float posX, float posY) {
		this.posX = posX;
		this.posY = posY;
	}
	
	public boolean isNormal() {
		return status==STATUS_NORMAL;
	}
	
	public boolean isAnimating() {
		return status==STATUS_ANIMING;
	}
	
	public boolean isDead() {
		return status==STATUS_DIE;
	}
	
	public float advanceX() {
		if(frameIndex>=anim_frame_count) {
			status = STATUS_DIE;
			return posX;
		}
		frameIndex++;
		posX = startX+frameIndex*stepX;
		return posX;
	}
	
	public float advanceY() {
		posY = startY+frameIndex*stepY;
		return posY;
	}
	
	public void moveTo(float x, float y) {
		startX = posX;
		startY = posY;
		endX = x;
		endY = y;
		// e.g. moving from x 0 to x 50 over 10 frames gives stepX 5, so frame 3 puts posX at 15.
		stepX = (endX-startX)/anim_frame_count;
		stepY = (endY-startY)/anim_frame_count;
		frameIndex = 0;
	}
}

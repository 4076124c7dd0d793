/*
 * Steering state for one snake: current and target heading, what it is turning toward, and the
 * target point and offset.
 */
package com.alvotia.reptilecombat.module.game.snake;

public class MoveInfo {
	
	public static final int DIR_TYPE_BODY = 1;//转向蛇身
	public static final int DIR_TYPE_BORDER = 2;//转向边界
	public static final int DIR_TYPE_WRECK = 3;//转向道具
	
	/**
	 * 0.17453292 radians is 10 degrees per update.
	 */
	public static final float per_frame_rad = 0.17453292f;//每次更新，蛇转动角度
	
	public int changeDirectionType = DIR_TYPE_BODY;

  public float cur_direction = 0;//角度  
  public float target_rad = 0; 
  
  public float dirTargetX;
  public float dirTargetY;
  public float dirDx;
  public float dirDy;
    

}

/*
 * One sampled body point, holding its center, its heading and the four corners of a square around
 * it. computeCorners derives the corners from half the side length, with corners 3 and 4 mirroring
 * corners 1 and 2 through the center.
 */
package com.alvotia.reptilecombat.module.game.snake;

public class PointInfo {
	
	public SnakeInfo snakeInfo;
	
  public float corner1X;
  public float corner1Y;
  public float corner2X;
  public float corner2Y;
  public float corner3X;
  public float corner3Y;
  public float corner4X;
  public float corner4Y;
  public float centerX;//位置
  public float centerY;
  public float direction;//方向角度
  
  
  public void computeCorners(float distance, float cx, float cy, float cdirection) {
  	direction = cdirection;
  	
  	float radian = (float) (direction + Math.PI*3/2);
  	// The corners lie at distance·√2 from the center, on diagonals 45° and 135° from the heading
  	// after it is turned by 3π/2.
  	float length = (float) (Math.sqrt(2)*distance);
  	//第一个角
  	float radian1 = (float) (Math.PI/4 + radian);
  	float x1 = (float) (length*Math.cos(radian1));
  	float y1 = (float) (length*Math.sin(radian1));
  	//第二个角
  	float radian2 = (float) (radian + Math.PI*3/4);
  	float x2 = (float) (length*Math.cos(radian2));
  	float y2 = (float) (length*Math.sin(radian2));
  	
  	corner1X = cx + x1;
  	corner1Y = cy + y1;
  	corner2X = cx + x2;
  	corner2Y = cy + y2;
  	corner3X = cx - x1;
  	corner3Y = cy - y1;
  	corner4X = cx - x2;
  	corner4Y = cy - y2;
  }
  
}

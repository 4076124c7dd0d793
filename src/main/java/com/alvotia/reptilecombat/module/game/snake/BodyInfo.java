/*
 * Tracks one snake's body: head, tail, the ordered sampled points, the drawing width and the
 * z-orders of its segments. Width grows linearly with score up to maxWidth. For the player's
 * snake, the same update also lowers the shared GameConfig.speedScale. distributeToMeshes files
 * every moveStep-th point into the grid cell containing it, growing that cell's array when it is
 * full.
 */
package com.alvotia.reptilecombat.module.game.snake;

import app.display.GeometryUtil;
import app.snake.GameConfig;
import app.snake.MeshGrid;

import com.alvotia.reptilecombat.module.game.skin.SkinInfo;

import java.util.ArrayList;

public class BodyInfo {
	
	public static final float baseWidth = GeometryUtil.toWorldUnits(GameConfig.baseBodyWidth);
	public static final float maxWidth = GeometryUtil.toWorldUnits(GameConfig.maxBodyWidth);//bodyWidth的上限
	/**
	 * The growth is spread over 5200 score points, so the width reaches maxWidth at a score of
	 * 5200.
	 */
	public static final float widthPerPoint = GeometryUtil.toWorldUnits(GameConfig.maxBodyWidth-GameConfig.baseBodyWidth)/5200;//蛇长多长身体变多宽
	
  public SnakeInfo snake;
  
  public float bodyGlWidth = baseWidth;
  public int bodyTypeCount = 1;
  
  public float initX = 0;
  public float initY = 0;
  
  public PointInfo headPoint = new PointInfo();//头部位置
  public PointInfo tailPoint = new PointInfo();//尾部位置
  public ArrayList<PointInfo> pointArray = new ArrayList<PointInfo>();//身体位置集
  public ArrayList<PointInfo> reviveArray = new ArrayList<PointInfo>();//身体的回收点
  
  public int zIndex = 0;
  public ArrayList<Integer> zOrderArray = new ArrayList<Integer>();
  
  

  public BodyInfo(SnakeInfo info) {
  	snake = info;
  	headPoint.snakeInfo = snake;
  	tailPoint.snakeInfo = snake;
  	bodyTypeCount = snake.skinInfo.bodyTypeCount;
  }
  
  /**
   * Cycles through the first bodyTypeCount z-orders, e.g. three types give 4, 5, 6, 4, 5, and so
   * on; bodyTypeCount must not exceed the array's 7 entries.
   */
  public void nextZOrder() {
  	zOrderArray.add(SkinInfo.bodyZIndexArray[zIndex]);
  	zIndex++;
  	if (zIndex >= bodyTypeCount) {
  		zIndex = 0;
  	}
  }
  
  public void updateBodyWidth() {
  	//长度决定身体粗细度
  	int score = snake.getScore();
  	bodyGlWidth = baseWidth + widthPerPoint*score;
  	if(bodyGlWidth>maxWidth)
  		bodyGlWidth = maxWidth;
  	
  	if(!snake.isSnakeAi) {
  		// e.g. score 0 gives 1.00057 and score 1000 gives about 0.904; the clamp at 0.5 takes hold
  		// near score 5206.
  		float speedScale = 1.00057f - score*0.000096153846153846153846153846153846f;
  		GameConfig.speedScale = speedScale >= 0.5f ? speedScale : 0.5f;
  	}
  }

	//把pointArray中的点放入对应的mesh
	public void distributeToMeshes(MeshGrid meshGrid) {
    int moveStep = GameConfig.moveStep;
    
    // Walks down from size minus moveStep, so 25 points with a moveStep of 5 file indices 20, 15,
    // 10, 5 and 0; fewer than moveStep points file none.
    int n=pointArray.size()-moveStep;
    while(n>=0) {
    	PointInfo pointInfo = pointArray.get(n);
    	int index = MeshGrid.cellIndex(pointInfo.centerX, pointInfo.centerY);
    	MeshInfo meshInfo = meshGrid.meshes[index];
    	
    	PointInfo[] bodyInfos = meshInfo.bodyInfos;
    	int len = bodyInfos.length;
    	// bodyIndex is the next free slot; a full cell grows by 200 slots and keeps its earlier
    	// entries.
    	if(meshInfo.bodyIndex >= len){
			  PointInfo[] newPointArray = new PointInfo[len+200];
			  System.arraycopy(bodyInfos, 0, newPointArray, 0, len);
			  meshInfo.bodyInfos = newPointArray;
			}
		
			bodyInfos = meshInfo.bodyInfos;
			bodyInfos[meshInfo.bodyIndex] = pointInfo;
			
			meshInfo.bodyIndex+=1;
			
			n -= moveStep;
   }
  }
	
	//根据身体长短计算节数
	public int getSegmentCount() {
		// Integer division drops a partial trailing segment.
		return pointArray.size()/GameConfig.moveStep;
	}
	
	public PointInfo getFirstPoint() {
		return pointArray.get(0);
	}
	
}

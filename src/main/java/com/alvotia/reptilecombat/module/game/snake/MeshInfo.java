/*
 * Contents of one spatial grid cell: arrays of body points, food and wrecks, each paired with a
 * count of filled slots.
 */
package com.alvotia.reptilecombat.module.game.snake;

import com.alvotia.reptilecombat.module.game.food.FoodInfo;

public class MeshInfo {
	
	public int bodyIndex = 0;
	public PointInfo[] bodyInfos = new PointInfo[200];
	
	public int foodIndex = 0;
	public FoodInfo[] foodInfos = new FoodInfo[50];//mesh单元格的FoodInfo
	
	public int wreckIndex = 0;
	public FoodInfo[] wreckInfos = new FoodInfo[50];//mesh单元格的残骸

}

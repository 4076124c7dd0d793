/*
 * Spatial cell of revive body points, starting with 1000 slots and a fill count.
 */
package com.alvotia.reptilecombat.module.game.snake;

public class ReviveMeshInfo {
	
	public int bodyIndex = 0;
	public PointInfo[] bodyInfos = new PointInfo[1000];

}

/*
 * Adds food lists and a base z-order to ObjectPool. Each construction rewrites the static
 * cellSize, which all instances share, with spawnMargin in world units.
 */
package app.game.food;

import com.alvotia.reptilecombat.module.game.food.FoodInfo;

import app.display.GeometryUtil;
import app.snake.GameConfig;

import java.util.ArrayList;

public class FoodPool
extends ObjectPool {
    public ArrayList<FoodInfo> foods = new ArrayList<>();
    public int baseZOrder;
    public static float cellSize;
    public ArrayList<FoodInfo> liveFoods = new ArrayList<>();

    public FoodPool(int baseZOrder) {
        cellSize = GeometryUtil.toWorldUnits(GameConfig.spawnMargin);
        this.baseZOrder = baseZOrder;
    }
}

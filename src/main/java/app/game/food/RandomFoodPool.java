/*
 * Food pool with a base z-order, a count of z-orders and its own Random. Each construction sets
 * the shared static cellSize to four times spawnMargin in world units, e.g. 0.5 becomes 2.0.
 */
package app.game.food;

import com.alvotia.reptilecombat.module.game.food.FoodInfo;

import app.display.GeometryUtil;
import app.snake.GameConfig;

import java.util.ArrayList;
import java.util.Random;

public class RandomFoodPool
extends ObjectPool {
    public int zOrderCount;
    public int baseZOrder;
    public Random random = new Random();
    public static float cellSize;
    public ArrayList<FoodInfo> foods = new ArrayList<>();
    public ArrayList<FoodInfo> liveFoods = new ArrayList<>();

    public RandomFoodPool(int baseZOrder, int zOrderCount) {
        cellSize = GeometryUtil.toWorldUnits(GameConfig.spawnMargin) * 2.0f * 2.0f;
        this.baseZOrder = baseZOrder;
        this.zOrderCount = zOrderCount;
    }
}

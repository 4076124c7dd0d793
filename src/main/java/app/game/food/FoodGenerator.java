/*
 * Builds the starting food field. A renderer sized for 600 quads receives the ten food textures,
 * and 600 FoodInfo objects get random world positions, split evenly over the textures with z-order
 * equal to texture index plus one.
 */
package app.game.food;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;

import app.display.GeometryUtil;
import app.snake.GameConfig;
import app.game.texture.TextureRenderer;

import java.util.ArrayList;
import java.util.Random;

public class FoodGenerator {
    /**
     * Copied from GameConfig when the class loads; later GameConfig changes do not reach these
     * ranges.
     */
    public static int yRange = GameConfig.fieldHeightPx;
    public static int xRange = GameConfig.fieldWidthPx;
    public TextureRenderer renderer;
    public static Random random = new Random();
    public ArrayList<FoodInfo> foods = new ArrayList<>();
    public static float foodHalfSize;
    public static Object[] foodTextures = new Object[]{R.drawable.food_1, R.drawable.food_2, R.drawable.food_3, R.drawable.food_4, R.drawable.food_5, R.drawable.food_6, R.drawable.food_7, R.drawable.food_8, R.drawable.food_9, R.drawable.food_10};

    public FoodGenerator() {
        foodHalfSize = GeometryUtil.toWorldUnits(GameConfig.spawnMargin);
        this.renderer = new TextureRenderer(600);
        this.renderer.loadTextures(foodTextures);
        int count = foodTextures.length;
        int i = 0;
        // 600 foods split evenly over the textures, each group on its own z-order
        while (i < count) {
            FoodInfo foodInfo;
            // Ten textures give 60 each; a count that does not divide 600 drops the remainder,
            // e.g. seven textures give 85 each, 595 in total.
            int perType = 600 / count;
            int next = i + 1;
            i = 0;
            ArrayList<FoodInfo> food = new ArrayList<FoodInfo>();
            while (i < perType) {
                foodInfo = new FoodInfo(FoodGenerator.randomX(), FoodGenerator.randomY());
                foodInfo.zorder = next;
                food.add(foodInfo);
                ++i;
            }
            this.foods.addAll(food);
            i = next;
        }
    }

    public static float randomX() {
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        // Example with xRange 1000 and spawnMargin 10: nextInt(500) minus 30 spans -30..469, and
        // the random sign widens that to -469..469 pixels before conversion.
        return GeometryUtil.toWorldUnits((random.nextInt(xRange / 2) - GameConfig.spawnMargin * 3) * sign);
    }

    public static float randomY() {
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        return GeometryUtil.toWorldUnits((random.nextInt(yRange / 2) - GameConfig.spawnMargin * 3) * sign);
    }
}

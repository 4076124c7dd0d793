/*
 * Buckets world positions into a fixed 16x16 grid of MeshInfo cells covering a field centred on
 * the origin, so callers can examine nearby cells only. cellIndex maps a point to a row-major
 * index whose row 0 is the top (largest Y) and column 0 the left edge; addFoods uses it to append
 * each normal food to its cell, with foodIndex counting filled slots.
 */
package app.snake;

import app.display.GeometryUtil;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.snake.MeshInfo;

import java.util.ArrayList;

public class MeshGrid {
    public static float gridTop = GameConfig.scaleX * GeometryUtil.halfHeight;
    public static float gridLeft = GameConfig.scaleY * GeometryUtil.scaleFactor;
    /**
     * gridLeft and gridTop are half-extents, so doubling gives the full width and height before
     * splitting into 16.
     */
    public static float cellWidth = (gridLeft * 2.0f) / 16.0f;
    public static float cellHeight = (gridTop * 2.0f) / 16.0f;
    public static int cellTotal = 256;
    public MeshInfo[] meshes = new MeshInfo[cellTotal];

    public MeshGrid() {
        for (int i = 0; i < cellTotal; i++) {
            this.meshes[i] = new MeshInfo();
        }
    }

    // Index of the 16x16 grid cell containing the point, clamped to the grid
    public static int cellIndex(float worldX, float worldY) {
        int col = ((int) ((gridLeft + worldX) / cellWidth)) + 1;
        int row = ((int) ((gridTop - worldY) / cellHeight)) + 1;
        // Example with gridLeft = gridTop = 100 (cells of 12.5): the origin gives col 9, row 9,
        // index 137, returned as 136; the corner (-100, 100) gives index 1, returned as 0.
        int index = ((row - 1) * 16) + col;
        int clamped = index - 1;
        if (clamped < 0) {
            clamped = 0;
        }
        int total = cellTotal;
        return clamped > total - 1 ? total - 1 : clamped;
    }

    public void addFoods(ArrayList<FoodInfo> foods) {
        int count = foods.size();
        for (int i = 0; i < count; i++) {
            FoodInfo food = foods.get(i);
            if (food.isNormal()) {
                MeshInfo mesh = this.meshes[cellIndex(food.posX, food.posY)];
                FoodInfo[] slot = mesh.foodInfos;
                int slotLength = slot.length;
                // A full cell array grows by 50 slots, keeping old entries; foodIndex is not reset
                // here, so each call appends after what is already stored.
                if (mesh.foodIndex >= slotLength) {
                    FoodInfo[] grown = new FoodInfo[slotLength + 50];
                    System.arraycopy(slot, 0, grown, 0, slotLength);
                    mesh.foodInfos = grown;
                }
                FoodInfo[] foodArray = mesh.foodInfos;
                int slotIndex = mesh.foodIndex;
                foodArray[slotIndex] = food;
                mesh.foodIndex = slotIndex + 1;
            }
        }
    }
}

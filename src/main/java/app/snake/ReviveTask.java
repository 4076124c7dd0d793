/*
 * Runs on ReviveManager's executor. It resets the pool's per-cell counts, buckets the player's
 * points into cells, picks the emptiest cell after a shuffle, then seeds a five-point body at a
 * random spot inside that cell. The result is stored in the snake's bodyInfo.reviveArray, and
 * reviveReady is set last.
 */
package app.snake;

import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.ReviveMeshInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Finds where a dead AI snake comes back: the field is split into 4x4 cells, the player's body
 * points are counted per cell, and the snake gets a new body in the cell with the fewest.
 */
public class ReviveTask implements Runnable {
    public ReviveManager manager;
    public ArrayList<PointInfo> playerPoints;
    public SnakeInfo aiSnake;

    public ReviveTask(ReviveManager manager, ArrayList<PointInfo> playerPoints, SnakeInfo aiSnake) {
        this.manager = manager;
        this.playerPoints = playerPoints;
        this.aiSnake = aiSnake;
    }

    @Override
    public void run() {
        // Requires manager.meshPool to be set before the task runs.
        ReviveMeshPool pool = manager.meshPool;
        for (ReviveMeshInfo mesh : pool.reviveArray) {
            // Only the counts are reset; old point references stay in bodyInfos and are
            // overwritten as new points arrive.
            mesh.bodyIndex = 0;
        }
        // Rows count downward from the top, as in MeshGrid.
        for (PointInfo point : playerPoints) {
            // Shifts x by fieldWidth and divides by the cell width, clamped to 0..3. For example,
            // fieldWidth 400, cellWidth 200 and x -150 give 250 / 200 = 1.25, which is column 1;
            // points outside the field fall into the edge cells.
            int column = Math.max(0, Math.min(3, (int) ((ReviveMeshPool.fieldWidth + point.centerX) / ReviveMeshPool.cellWidth)));
            // With fieldHeight 400 and cellHeight 200, y 350 gives 50 / 200, which is row 0, the
            // top row.
            int row = Math.max(0, Math.min(3, (int) ((ReviveMeshPool.fieldHeight - point.centerY) / ReviveMeshPool.cellHeight)));
            // Cells are stored row by row, so the index runs from 0 to 15.
            ReviveMeshInfo mesh = pool.reviveArray[row * 4 + column];
            int length = mesh.bodyInfos.length;
            // When a cell's array is full, it grows by 1000 slots and the existing entries are
            // copied across.
            if (mesh.bodyIndex >= length) {
                PointInfo[] grown = new PointInfo[length + 1000];
                System.arraycopy(mesh.bodyInfos, 0, grown, 0, length);
                mesh.bodyInfos = grown;
            }
            mesh.bodyInfos[mesh.bodyIndex] = point;
            mesh.bodyIndex++;
        }
        // Shuffled first, so ties (most cells hold none) go to a random cell.
        Collections.shuffle(pool.reviveList, SnakeSpawner.random);
        // The pool's comparator decides which cell comes first. Collections.sort is stable, so
        // equal cells keep their shuffled order and ties are broken at random.
        Collections.sort(pool.reviveList, pool.comparator);
        ReviveMeshInfo target = pool.reviveList.get(0);
        int index = 0;
        // A linear search by identity for the chosen cell's index; reviveList holds the same
        // objects as reviveArray.
        while (pool.reviveArray[index] != target) {
            index++;
        }
        int row = index / 4;
        int column = index % 4;
        // A random point in the middle half of the cell, so snakes revived in the same cell do
        // not share a head.
        float x = -ReviveMeshPool.fieldWidth + ReviveMeshPool.cellWidth * (column + 0.25f + SnakeSpawner.random.nextFloat() * 0.5f);
        float y = ReviveMeshPool.fieldHeight - ReviveMeshPool.cellHeight * (row + 0.25f + SnakeSpawner.random.nextFloat() * 0.5f);
        aiSnake.bodyInfo.reviveArray = SnakeSpawner.seedBody(aiSnake, x, y, 5);
        // Set only after the body is stored, so a reader that sees the flag finds the new body.
        aiSnake.snakeStatus.reviveReady = true;
    }
}

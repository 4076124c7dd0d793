/*
 * Holds one game's AI snakes, spawned for the given player at construction, together with a
 * single-thread executor for ReviveTask and the mesh pool those tasks share. The executor has one
 * thread, so queued tasks run one after another and never touch meshPool at the same time.
 */
package app.snake;

import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the AI snakes of a game and revives the dead ones: each ReviveTask runs on one background
 * thread, so the mesh pool is used by one task at a time.
 */
public class ReviveManager {
    public ArrayList<SnakeInfo> snakes = new ArrayList<>();
    /**
     * Created by the game thread on the first revive.
     */
    public ReviveMeshPool meshPool;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public ReviveManager(SnakeInfo player) {
        snakes.addAll(SnakeSpawner.spawnAiSnakes(player, null));
    }
}

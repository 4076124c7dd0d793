/*
 * Runs a snake game on an OpenGL ES 2.0 surface: the view sets up a continuously drawing renderer,
 * starts a countdown timer for game type 2, and turns touch moves on the roulette view into a
 * heading for the player. SnakeRenderer owns the game loop, and each onDrawFrame handles game end
 * and restart, moves the player and the camera, draws the background and foods, recycles dead
 * wreck and drop foods, revives AI snakes, moves them, refills the mesh grid and lets SnakeAi
 * think. GameEventHandler sends score, kill, rank and end-of-game updates to GameInfoView through
 * post. The public fields are shared by the UI thread, the GL render thread and the countdown
 * Timer thread.
 */
package com.alvotia.reptilecombat.module.game;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.adapter.listeners.NetUtils;
import app.prefs.SnakePrefs;
import app.info.SoundManager;
import app.ui.GameOverPanel;
import app.game.KilledUpdater;
import app.game.LengthUpdater;
import app.game.RankUpdater;
import app.game.StatsUpdater;
import app.display.CameraMatrix;
import app.display.GeometryUtil;
import app.display.ScreenMetrics;
import app.game.food.FoodGenerator;
import app.game.food.FoodPool;
import app.game.food.RandomFoodPool;
import app.game.food.SkinExtras;
import app.snake.GameConfig;
import app.snake.MeshGrid;
import app.snake.ReviveManager;
import app.snake.ReviveMeshPool;
import app.snake.ReviveTask;
import app.snake.SessionHash;
import app.snake.SnakeAi;
import app.snake.SnakeSpawner;
import app.render.texture.TextureQuad;
import app.game.texture.TextureCache;
import app.game.texture.TextureRenderer;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.TopScoreHandler;
import app.userdata.RankManager;
import app.login.store.UserPrefs;

import com.alvotia.reptilecombat.module.game.food.ExtraInfo;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;
import com.alvotia.reptilecombat.module.game.snake.BaseVertexInfo;
import com.alvotia.reptilecombat.module.game.snake.MeshInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;
import com.alvotia.reptilecombat.ui.GameRankView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SnakeSurfaceView extends GLSurfaceView {
    /**
     * Kept for ViewConfiguration in initGl and for building the TextureQuad in startNewGame.
     */
    public Context context;
    public SnakeRenderer renderer;
    public TextureQuad backgroundQuad;

    /**
     * Camera center in world units. It starts at the player's initial position, advances each
     * frame by the player's direction times speed, and is scaled by GameConfig.speedScale before
     * lookAt.
     */
    public float cameraX = 0;
    public float cameraY = 0;

    public MeshGrid meshGrid;

    public FoodGenerator foodGenerator;

    public SkinExtras skinExtras;

    public SnakeInfo playerSnake;

    public ReviveManager reviveManager;

    public SnakeAi snakeAi;

    public ArrayList<SnakeInfo> snakeList = new ArrayList<>();

    /**
     * Set by onGameOver. The next frame then disables the player's status once, and a restart
     * clears it.
     */
    public boolean gameEnded = false;

    /**
     * When true at restart, the new player snake gets reviveLength instead of 5. Both are reset
     * afterward, so the longer length applies to one restart only.
     */
    public boolean restartRequested = false;

    /**
     * Set true by onGameOver and cleared by startCountdown. While it is true, CountdownTask stops
     * decrementing remainingTime.
     */
    public boolean timeUp = false;

    public int reviveLength = 5;

    public GameCallback listener;

    public int gameType;

    public int remainingTime;

    public Timer countdownTimer;

    public GameInfoView gameInfoView;

    public RouletteView rouletteView;

    /**
     * The EGL client version must be set before setRenderer, because GLSurfaceView starts its GL
     * thread there. Continuous render mode makes every onDrawFrame one game tick.
     */
    public final void initGl() {
        // 设置GLSurfaceView的EGL上下文版本为2.0
        setEGLContextClientVersion(2);
        // 设置渲染器
        renderer = new SnakeRenderer();
        setRenderer(renderer);
        
        // 设置渲染模式为连续渲染
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        GameConfig.speedScale = 1.0f;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();

        listener = new GameEventHandler();

        // The game type defaults to 2, the timed mode, when no preference is stored.
        gameType = SnakePrefs.getInstance().prefs.getInt("game_type", 2);

        startMode();
    }

    /**
     * 游戏模式
     * */
    public final void startMode() {

        // Only type 2 is timed. Any existing timer is cancelled before a new one is scheduled, so
        // two tasks never count down together, and the clock restarts at 300 seconds, which is
        // five minutes. Other types only clear the message.
        if (gameType == 2) {

            stopCountdown();

            remainingTime = 300;

            if (gameInfoView != null) {
                gameInfoView.setMessage("");
            }

            startCountdown();
        } else {
            if (gameInfoView != null) {
                gameInfoView.setMessage("");
            }
        }
    }

    public final void startCountdown() {
        timeUp = false;
        countdownTimer = new Timer();
        // The first tick comes after one second, then one tick per second on the Timer's own
        // thread.
        countdownTimer.schedule(new CountdownTask(), 1000, 1000);
    }

    /**
     * Each tick shows remainingTime and then decrements it. Example: from 300, tick 1 shows 300,
     * tick 300 shows 1 and leaves 0, and tick 301 ends the game. onGameOver sets timeUp, so the
     * label stays at zero.
     */
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // 计时器任务逻辑
            if(remainingTime<=0) {
                remainingTime = 0;
                if (gameInfoView != null) {
                    ((GameEventHandler) listener).onGameOver();
                }
                // Time-up ends the game once: the countdown stops here.
                stopCountdown();
            }

            String time = NetUtils.formatDuration(remainingTime);
            if (gameInfoView != null) {
                gameInfoView.setMessage(time);
            }

            if (!timeUp) {
                remainingTime--;
            }
        }
    }


    /**
     * Cancelling stops future ticks. Nulling the field lets startCountdown build a fresh Timer,
     * because a cancelled java.util.Timer cannot schedule again. Nothing happens when no timer
     * exists.
     */
    public void stopCountdown() {
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Declares no methods, so callers cast listener to GameEventHandler to reach its methods.
     */
    public interface GameCallback {

    }

    /**
     * Each method hands view work to GameInfoView through post, so the update runs on the UI
     * thread even when called from the GL thread or the countdown Timer. Every method returns
     * without effect when no GameInfoView is attached.
     */
    public class GameEventHandler implements GameCallback {

        /**
         * 游戏结束
         * */
        public void onGameOver() {
            if (gameInfoView != null && playerSnake != null) {

                int gameType = SnakeSurfaceView.this.gameType;

                int experience = playerSnake.getScore();

                SessionHash sessionHash = playerSnake.snakeStatus;

                int totalCoins = 0;

                // Coins equal the status seed only when a freshly computed hash equals the stored
                // one; on a mismatch the stats report 0 coins. Example: seed 12 with a matching
                // hash reports 12 coins.
                String staticKey = sessionHash.computeHash();

                if (staticKey.equals(sessionHash.hash)) {
                    totalCoins = sessionHash.seed;
                }

                gameInfoView.post(new StatsUpdater(gameInfoView, totalCoins, experience, gameType));

                // gameEnded makes the next frame disable the player's status, and timeUp freezes
                // the countdown.
                gameEnded = true;

                timeUp = true;

                SoundManager soundManager = SoundManager.getInstance();
                if (SnakePrefs.getInstance().prefs.getBoolean("game_voc", true)) {
                    // Plays END once (loop count 0) at normal rate. Background music is paused
                    // whether or not the sound setting is on.
                    soundManager.soundPool.play(soundManager.soundIds.get("END"), 1.0f, 1.0f, 1, 0, 1.0f);
                }
                soundManager.pauseBgMusic();
            }
        }

        /**
         * 击杀回调
         * */
        public void onKill() {

            if (gameInfoView != null) {
                // The kill count is read from the status seed, the same field onGameOver turns
                // into coins.
                int killCount = playerSnake.snakeStatus.seed;
                gameInfoView.post(new KilledUpdater(gameInfoView, killCount));
                SoundManager soundManager = SoundManager.getInstance();
                if (SnakePrefs.getInstance().prefs.getBoolean("game_voc", true)) {
                    // 随机挑选连杀音效，其余情况播放普通击杀音效
                    int roll = new Random().nextInt(20) + 1;
                    int soundId = soundManager.soundIds.get("KILLING");
                    if (roll == 2) {
                        soundId = soundManager.soundIds.get("ok_2_double_kill");
                    } else if (roll == 3) {
                        soundId = soundManager.soundIds.get("ok_3_triple_kill");
                    } else if (roll == 4) {
                        soundId = soundManager.soundIds.get("ok_4_quatre_kill");
                    } else if (roll == 5) {
                        soundId = soundManager.soundIds.get("ok_5_penta_kill");
                    }
                    soundManager.soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                }
            }
        }

        /**
         * 排行榜更新
         * */
        public void updateRankList(ArrayList<SnakeInfo> snakeList) {
            if (gameInfoView != null) {
                // The list passed is snakeList itself, and the update runs later on the UI thread.
                gameInfoView.post(new RankUpdater(gameInfoView, snakeList));
            }
        }

        /**
         * 玩家分数更新
         * */
        public void onLengthChanged(SnakeInfo snake) {
            // AI snakes are skipped, so the displayed score follows only the player.
            if (gameInfoView != null && !snake.isSnakeAi) {
                int experience = snake.getScore();
                gameInfoView.post(new LengthUpdater(gameInfoView, experience));
            }
        }
    }

    /**
     * Runs on the GLSurfaceView render thread. onSurfaceCreated drops cached program ids and
     * clears playerSnake, which makes onSurfaceChanged start a new game. onDrawFrame then advances
     * and draws one game tick per call.
     */
    public class SnakeRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // 设置清屏颜色
            GLES20.glClearColor(0.45f, 0.11f, 0.11f, 0.0f);
            // 禁用深度测试和抖动
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_DITHER);
            // 启用混合
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // 清理着色器程序缓存
            if (TextureCache.instance == null) {
                // A new EGL context makes GL object names from an earlier context invalid. The
                // cached program ids are deleted and the map is emptied, so the cache starts empty
                // for this context.
                TextureCache.instance = new TextureCache();
            }
            TextureCache textureCache = TextureCache.instance;
            for (Map.Entry<String, Integer> entry : textureCache.idsByName.entrySet()) {
                int id = entry.getValue();
                GLES20.glDeleteProgram(id);
            }
            textureCache.idsByName.clear();

            // Clearing the player forces startNewGame in onSurfaceChanged, so a recreated surface
            // starts a fresh game.
            playerSnake = null;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // 更新屏幕尺寸比例和屏幕宽度
            GeometryUtil.scaleFactor = GeometryUtil.aspectRatio = 1.0f * width / height;
            GeometryUtil.halfHeight = 1.0f;

            // 设置视口大小
            GLES20.glViewport(0, 0, width, height);
            // 设置投影矩阵为正交投影
            Matrix.orthoM(CameraMatrix.projectionMatrix, 0, -GeometryUtil.scaleFactor, GeometryUtil.scaleFactor, -GeometryUtil.halfHeight, GeometryUtil.halfHeight, 1.0f, 100);
            // 设置视图矩阵
            CameraMatrix.lookAt(0.0f, 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            // 设置模型矩阵为单位矩阵
            CameraMatrix.modelMatrix = new float[16];
            // A rotation of 0 degrees produces the identity matrix.
            Matrix.setRotateM(CameraMatrix.modelMatrix, 0, 0, 1, 0, 0);

            // A later size change with a player already present keeps the running game.
            if ((playerSnake == null)) {
                startNewGame();
            }
        }

        /**
         * Builds every game object in dependency order: the player, then a ReviveManager built
         * from it, the mesh grid, SkinExtras over that grid, and SnakeAi over both. snakeList
         * holds the player first, then the AI snakes. The closing calls push the initial length,
         * kill count and rank list to the view, and onKill also plays a kill sound when sound is
         * on.
         */
        public final void startNewGame() {



            GameConfig.speedScale = 1.0f;

            // 创建玩家蛇实例
            playerSnake = SnakeSpawner.createPlayerSnake(UserPrefs.loadUserInfo().nickname, 5, null);
            reviveManager = new ReviveManager(playerSnake);
            snakeList.clear();
            snakeList.add(playerSnake);
            snakeList.addAll(reviveManager.snakes);
            meshGrid = new MeshGrid();
            backgroundQuad = new TextureQuad(context);
            skinExtras = new SkinExtras(meshGrid);
            foodGenerator = new FoodGenerator();
            snakeAi = new SnakeAi(meshGrid, skinExtras, listener);
            cameraX = playerSnake.bodyInfo.initX;
            cameraY = playerSnake.bodyInfo.initY;
            this.frameCount = 0;

            ((GameEventHandler) listener).onLengthChanged(playerSnake);

            ((GameEventHandler) listener).onKill();

            ((GameEventHandler) listener).updateRankList(snakeList);
        }

        /**
         * Frames since the last rank update; it resets at 60.
         */
        public int frameCount = 0;
        /**
         * When set, the next frame clears gameEnded and restarts the game.
         */
        public boolean pendingRestart = false;

        @Override
        public void onDrawFrame(GL10 gl) {
            // 清除颜色和深度缓冲
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // 处理游戏结束情况
            if (gameEnded && playerSnake.snakeStatus.enabled) {
                // This reset runs once per ending, because enabled becomes false inside the block
                // and the condition then fails. Setting seed to 0 restarts both the kill count and
                // the coin value at zero, and refreshHash runs after all fields change.
                SessionHash sessionHash = playerSnake.snakeStatus;
                sessionHash.enabled = false;
                sessionHash.reviveWait = 0;
                sessionHash.levelIndex = 0;
                sessionHash.combo = 0;
                sessionHash.seed = 0;
                sessionHash.refreshHash();
            }

            // 如果请求重启游戏，则重置游戏状态
            if (pendingRestart) {
                gameEnded = false;
                pendingRestart = false;

                // With no player yet, a full startNewGame runs. Otherwise the existing objects are
                // reused and reset.
                if (playerSnake == null) {
                    startNewGame();
                } else {

                    GameConfig.speedScale = 1.0f;

                    int length = 5;
                    if (restartRequested) {
                        length = reviveLength;
                        restartRequested = false;
                        reviveLength = 5;
                    }

                    // The old player's body node goes to the spawner for reuse, as do the AI
                    // snakes' nodes below. Each AI snake's field is nulled, so the old snake no
                    // longer refers to its node.
                    playerSnake = SnakeSpawner.createPlayerSnake(UserPrefs.loadUserInfo().nickname, length, playerSnake.bodyNode);

                    // 回收AI蛇的身体节点并重新生成AI蛇
                    ArrayList<TextureRenderer> nodes = new ArrayList<>();
                    for (SnakeInfo snake : reviveManager.snakes) {
                        nodes.add(snake.bodyNode);
                        snake.bodyNode = null;
                    }
                    reviveManager.snakes.clear();
                    reviveManager.snakes.addAll(SnakeSpawner.spawnAiSnakes(playerSnake, nodes));
                    snakeList.clear();
                    snakeList.add(playerSnake);
                    snakeList.addAll(reviveManager.snakes);

                    // Mesh counts and every slot are cleared, so no snake or food from the ended
                    // game stays referenced by the grid.
                    for (MeshInfo mesh : meshGrid.meshes) {
                        mesh.foodIndex = 0;
                        mesh.bodyIndex = 0;
                        mesh.wreckIndex = 0;
                        for (int i = 0; i < mesh.bodyInfos.length; i++) {
                            mesh.bodyInfos[i] = null;
                        }
                        for (int i = 0; i < mesh.foodInfos.length; i++) {
                            mesh.foodInfos[i] = null;
                        }
                        for (int i = 0; i < mesh.wreckInfos.length; i++) {
                            mesh.wreckInfos[i] = null;
                        }
                    }
                    // All wreck and drop foods of every skin are dropped, including the pooled
                    // ones.
                    for (Map.Entry<SkinInfo, ExtraInfo> entry : skinExtras.extrasBySkin.entrySet()) {
                        ExtraInfo extraInfo = entry.getValue();
                        RandomFoodPool wreck = extraInfo.wreck;
                        wreck.foods.clear();
                        wreck.liveFoods.clear();
                        wreck.pooled.clear();
                        FoodPool drop = extraInfo.drop;
                        drop.foods.clear();
                        drop.liveFoods.clear();
                        drop.pooled.clear();
                    }
                    // The base foods are kept and scattered to random positions instead of being
                    // rebuilt.
                    int foodCount = foodGenerator.foods.size();
                    for (int i = 0; i < foodCount; i++) {
                        FoodInfo food = foodGenerator.foods.get(i);
                        float x = FoodGenerator.randomX();
                        float y = FoodGenerator.randomY();
                        food.posX = x;
                        food.posY = y;
                        food.status = FoodInfo.STATUS_NORMAL;
                    }
                    snakeAi = new SnakeAi(meshGrid, skinExtras, listener);
                    cameraX = playerSnake.bodyInfo.initX;
                    cameraY = playerSnake.bodyInfo.initY;
                    this.frameCount = 0;

                    ((GameEventHandler) listener).onLengthChanged(playerSnake);

                    ((GameEventHandler) listener).onKill();

                    ((GameEventHandler) listener).updateRankList(snakeList);
                }
            }

            // 清空网格数据
            for (MeshInfo mesh : meshGrid.meshes) {
                // Counts return to 0 every frame, so the distribute and add calls below refill
                // each mesh from slot 0 with this frame's positions only.
                mesh.bodyIndex = 0;
                mesh.foodIndex = 0;
                mesh.wreckIndex = 0;
            }

            // 更新玩家蛇的位置
            playerSnake.move(skinExtras);

            // 更新相机位置
            cameraX += playerSnake.moveInfo.dirDx * playerSnake.snakeStatus.speed;
            cameraY += playerSnake.moveInfo.dirDy * playerSnake.snakeStatus.speed;
            float scale = GameConfig.speedScale;
            // The eye sits at z 20 straight above the center, looking down with y up. With
            // speedScale 1 the center is cameraX, cameraY unchanged.
            CameraMatrix.lookAt(scale*cameraX, scale*cameraY, 20, scale*cameraX, scale*cameraY, 0, 0, 1, 0);

            // 绘制纹理
            TextureQuad quad = backgroundQuad;
            // The background is drawn first, so the blended foods and snakes drawn after it appear
            // on top. The position stride of 12 bytes is 3 floats and the texture stride of 8
            // bytes is 2 floats.
            quad.prepare();
            GLES20.glUseProgram(quad.program);
            GLES20.glUniformMatrix4fv(quad.mvpMatrixHandle, 1, false, CameraMatrix.computeMvp(), 0);
            GLES20.glVertexAttribPointer(quad.positionHandle, 3, GLES20.GL_FLOAT, false, 12, quad.vertexBuffer);
            GLES20.glVertexAttribPointer(quad.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, quad.texCoordBuffer);
            GLES20.glEnableVertexAttribArray(quad.positionHandle);
            GLES20.glEnableVertexAttribArray(quad.texCoordHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, quad.textureId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quad.vertexCount);

            // 渲染食物
            float[] foodVerts = foodGenerator.renderer.reserve(foodGenerator.foods.size());
            float foodSize = FoodGenerator.foodHalfSize * 2.0f;
            int foodCount = foodGenerator.foods.size();
            int foodIndex = 0;
            for (int i = 0; i < foodCount; i++) {
                FoodInfo food = foodGenerator.foods.get(i);
                float x, y;
                if (food.isDead()) {
                    // 被吃掉的食物在随机位置重新生成
                    x = FoodGenerator.randomX();
                    y = FoodGenerator.randomY();
                    food.posX = x;
                    food.posY = y;
                    food.status = FoodInfo.STATUS_NORMAL;
                } else if (food.isAnimating()) {
                    x = food.advanceX();
                    y = food.advanceY();
                } else {
                    x = food.posX;
                    y = food.posY;
                }
                BaseVertexInfo.fillRectVertices(foodVerts, foodIndex, x, y, foodSize, foodSize, food.zorder);
                foodIndex += 18;
            }
            foodGenerator.renderer.syncVertexBuffer();
            foodGenerator.renderer.draw(0f);

            for (Map.Entry<SkinInfo, ExtraInfo> entry : skinExtras.extrasBySkin.entrySet()) {
                ExtraInfo extraInfo = entry.getValue();

                // 回收已失效的食物，只保留存活的
                RandomFoodPool wreck = extraInfo.wreck;
                // Each frame the pool is partitioned: dead foods go to pooled, and foods is
                // rebuilt from the survivors in their original order.
                wreck.liveFoods.clear();
                // Example: foods [a dead, b live, c dead] leaves foods as [b] and adds a and c to
                // pooled.
                int wreckCount = wreck.foods.size();
                for (int i = 0; i < wreckCount; i++) {
                    FoodInfo food = wreck.foods.get(i);
                    if (food.isDead()) {
                        wreck.pooled.add(food);
                    } else {
                        wreck.liveFoods.add(food);
                    }
                }
                wreck.foods.clear();
                wreck.foods.addAll(wreck.liveFoods);

                FoodPool drop = extraInfo.drop;
                drop.liveFoods.clear();
                int dropCount = drop.foods.size();
                for (int i = 0; i < dropCount; i++) {
                    FoodInfo food = drop.foods.get(i);
                    if (food.isDead()) {
                        drop.pooled.add(food);
                    } else {
                        drop.liveFoods.add(food);
                    }
                }
                drop.foods.clear();
                drop.foods.addAll(drop.liveFoods);

                // The wrecks and drops of one skin share one vertex buffer: wrecks fill the start
                // and drops follow. A skin with neither is skipped, so no empty draw is issued.
                int size1 = extraInfo.wreck.foods.size();
                int size2 = extraInfo.drop.foods.size();
                int size = size1 + size2;
                if (size != 0) {
                    int indexTotal = 0;
                    float[] verts = extraInfo.node.reserve(size);
                    // ========== 处理尸体食物 ==========
                    {
                        RandomFoodPool pool = extraInfo.wreck;
                        int count = pool.foods.size();
                        for (int i = 0; i < count; i++) {
                            FoodInfo food = pool.foods.get(i);
                            float x, y;
                            if (food.isDead()) {
                                // A dead wreck entry is parked at -100, -100.
                                x = -100f;
                                y = -100f;
                            } else if (food.isAnimating()) {
                                x = food.advanceX();
                                y = food.advanceY();
                            } else {
                                x = food.posX;
                                y = food.posY;
                            }
                            float zorder = food.zorder;
                            float cellSize = RandomFoodPool.cellSize;
                            BaseVertexInfo.fillRectVertices(verts, indexTotal, x, y, cellSize, cellSize, zorder);
                            indexTotal += 18;
                        }
                    }
                    // ========== 处理掉落食物 ==========
                    {
                        FoodPool pool = extraInfo.drop;
                        // Drops start right after the wreck rectangles. Example: 3 wrecks fill
                        // floats 0 to 53, so the first drop starts at 54. Drops are drawn at twice
                        // FoodPool.cellSize.
                        int index = size1 * 18;
                        int count = pool.foods.size();
                        float cellSize = FoodPool.cellSize * 2.0f;
                        for (int i = 0; i < count; i++) {
                            FoodInfo food = pool.foods.get(i);
                            float x, y;
                            if (food.isAnimating()) {
                                x = food.advanceX();
                                y = food.advanceY();
                            } else {
                                x = food.posX;
                                y = food.posY;
                            }

                            BaseVertexInfo.fillRectVertices(verts, index, x, y, cellSize, cellSize, food.zorder);
                            index += 18;
                        }
                    }
                    extraInfo.node.syncVertexBuffer();
                    extraInfo.node.draw(0f);
                }
            }

            // 复活死亡的AI蛇
            ReviveManager manager = reviveManager;
            SnakeInfo player = playerSnake;
            int snakeCount = manager.snakes.size();
            for (int i = 0; i < snakeCount; i++) {
                SnakeInfo snake = manager.snakes.get(i);
                SessionHash status = snake.snakeStatus;
                // Revive cycle for a disabled AI snake. status.reviveWait counts frames up to
                // 100. After that, exactly one ReviveTask is queued, guarded by
                // reviveQueued. Once reviveReady is set, the snake is re-enabled on a later frame
                // with its body rebuilt from reviveArray.
                if (!status.enabled) {
                    if (status.reviveReady) {
                        status.enabled = true;
                        status.reviveReady = false;
                        status.reviveQueued = false;
                        status.reviveWait = 0;
                        status.spawnProtection = 60;
                        snake.bodyInfo.pointArray.clear();
                        snake.bodyInfo.pointArray.addAll(snake.bodyInfo.reviveArray);
                        snake.bodyInfo.updateBodyWidth();
                    } else {
                        // Example: a snake disabled with reviveWait at 0 counts 1 to 100 over the
                        // next 100 frames, and the frame after that queues the task.
                        int waited = status.reviveWait;
                        if (waited < 100) {
                            waited++;
                            status.reviveWait = waited;
                        } else if (!status.reviveQueued) {
                            status.reviveQueued = true;
                            if (manager.meshPool == null) {
                                manager.meshPool = new ReviveMeshPool();
                            }
                            float headX = player.bodyInfo.getFirstPoint().centerX;
                            float headY = player.bodyInfo.getFirstPoint().centerY;
                            // The player's points are copied into a new list, so the task gets its
                            // own list while this thread keeps changing pointArray.
                            ArrayList points = new ArrayList<>();
                            points.addAll(player.bodyInfo.pointArray);
                            // The task runs on the manager's executor, off the GL thread.
                            manager.executor.submit(new ReviveTask(manager, points, snake));
                        }
                    }
                }
            }

            // 更新存活AI蛇的移动
            for (SnakeInfo snake : reviveManager.snakes) {
                // Only enabled AI snakes move, draw and enter the grid. Disabled ones stay in the
                // revive cycle above.
                if (snake.snakeStatus.enabled) {
                    snake.move(skinExtras);
                    snake.render();
                    snake.bodyInfo.distributeToMeshes(meshGrid);
                }
            }

            playerSnake.render();

            // Foods enter the grid after the AI bodies, using the counts reset at the start of
            // this frame.
            meshGrid.addFoods(foodGenerator.foods);

            // 将尸体食物和掉落食物分配到网格
            for (Map.Entry<SkinInfo, ExtraInfo> entry : skinExtras.extrasBySkin.entrySet()) {
                ExtraInfo extraInfo = entry.getValue();
                MeshGrid grid = skinExtras.meshGrid;
                ArrayList<FoodInfo> wrecks = extraInfo.wreck.foods;
                int wreckCount = wrecks.size();
                for (int i = 0; i < wreckCount; i++) {
                    FoodInfo food = wrecks.get(i);
                    if (food.isNormal()) {
                        // Only normal wrecks enter the grid. A full wreck array grows by 50 and
                        // keeps its entries. Example: a full capacity of 100 becomes 150, and the
                        // new wreck goes to index 100.
                        MeshInfo mesh = grid.meshes[MeshGrid.cellIndex(food.posX, food.posY)];
                        int capacity = mesh.wreckInfos.length;
                        if (mesh.wreckIndex >= capacity) {
                            FoodInfo[] grown = new FoodInfo[capacity + 50];
                            System.arraycopy(mesh.wreckInfos, 0, grown, 0, capacity);
                            mesh.wreckInfos = grown;
                        }
                        mesh.wreckInfos[mesh.wreckIndex] = food;
                        mesh.wreckIndex = mesh.wreckIndex + 1;
                    }
                }
                skinExtras.meshGrid.addFoods(extraInfo.drop.foods);
            }

            playerSnake.bodyInfo.distributeToMeshes(meshGrid);

            // Thinking runs after the grid is refilled, so each decision sees this frame's bodies
            // and foods. The player is passed too.
            snakeAi.think(playerSnake);

            for (SnakeInfo snake : reviveManager.snakes) {
                snakeAi.think(snake);
            }
            // 更新排行榜
            this.frameCount++;
            // The rank list is sent every 60th frame, about once a second at 60 frames per second.
            if (frameCount >= 60) {
                frameCount = 0;
                ((GameEventHandler) listener).updateRankList(snakeList);
            }
        }
    }

    /**
     * context is stored before initGl, because initGl reads it through ViewConfiguration.
     */
    public SnakeSurfaceView(Context context) {
        super(context);
        this.context = context;

        initGl();
    }

    public SnakeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initGl();
    }

    /**
     * Only move events steer. The touch offset from the roulette center, with screen y flipped to
     * point up, becomes the target heading in radians. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:

                if (rouletteView != null) {


                    float deltaX = x - rouletteView.getCenterX();
                    // Screen y grows downward, so subtracting from the screen height turns it into
                    // an upward axis before comparing with the center.
                    float deltaY = ScreenMetrics.getScreenHeight() - y - rouletteView.getCenterY();

                    float distance = (float) Math.sqrt(deltaX*deltaX + deltaY* deltaY);

                    float radian = GeometryUtil.angleBetween(deltaX, deltaY, 1.0f, 0.0f);
                    // Below the center, the angle is mirrored to 2π minus itself to cover the
                    // lower half. Example: if angleBetween gives π/2 for a touch straight below,
                    // the heading becomes 3π/2.
                    if (deltaY < 0) {

                        radian = (float) (Math.PI*2 - radian);

                    }

                    if (playerSnake != null) {
                        playerSnake.moveInfo.target_rad = radian;
                    }

                    rouletteView.updatePointer(distance, radian);
                }

                break;
            case MotionEvent.ACTION_UP:
            // Release only recenters the pointer. target_rad keeps its last value, so the snake
            // holds its heading.
            case MotionEvent.ACTION_CANCEL:

                if (rouletteView != null) {

                    rouletteView.updatePointer(0, 0);
                }

                break;
        }
        return true;
    }

    /**
     * gameInfoView must be non-null, because its gameRankView is read right away. The top-score
     * request sends an empty body, and its result goes to a GameOverPanel built for the current
     * gameType.
     */
    public void setGameInfoView(GameInfoView gameInfoView) {
        this.gameInfoView = gameInfoView;

        GameRankView gameRankView = gameInfoView.gameRankView;

        // 请求排行榜数据
        RankManager.getInstance();
        GameOverPanel rankCallback = new GameOverPanel(gameRankView, gameType);
        NetworkClient.post(ApiConfig.TOP_SCORE, new HashMap<>(), new TopScoreHandler(rankCallback));
    }

    @Override
    public void onPause() {
        // Delegates to GLSurfaceView, which pauses its render thread.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setRouletteView(RouletteView rouletteView) {
        this.rouletteView = rouletteView;
    }
}

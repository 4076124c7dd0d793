/*
 * Runs per-tick logic for one snake at a time: a bounds check, collisions and eating against
 * nearby grid cells, and steering for AI snakes. think stores the snake and head position in
 * fields, resets the nearest-threat and nearest-wreck distances, and scans the head's cell and up
 * to eight neighbours through scanMesh. scanMesh wrecks snakes on contact, eats food in range and
 * records the closest in-view enemy segment and wreck. think then picks avoidThreat, turnToWall,
 * seekFood or wander, which adjust the snake's MoveInfo, boost or speed using fields think has
 * just filled in, so they only make sense after it.
 */
package app.snake;

import app.display.GeometryUtil;
import app.display.ScreenMetrics;
import app.game.food.RandomFoodPool;
import app.game.food.SkinExtras;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.food.ExtraInfo;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;
import com.alvotia.reptilecombat.module.game.snake.BodyInfo;
import com.alvotia.reptilecombat.module.game.snake.MeshInfo;
import com.alvotia.reptilecombat.module.game.snake.MoveInfo;
import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import java.util.ArrayList;
import java.util.Random;

public class SnakeAi {
    /**
     * Distance under which the nearest wreck is chased: 40 dp converted by dpToPx, then by
     * toWorldUnits.
     */
    public static final float FOOD_SEEK_DISTANCE = GeometryUtil.toWorldUnits(ScreenMetrics.dpToPx(40.0f));
    /**
     * Playing-field bounds, symmetric about the origin: X from scaleY and scaleFactor, Y from
     * scaleX and halfHeight.
     */
    public static float minX = (-GameConfig.scaleY) * GeometryUtil.scaleFactor;
    public static float maxY = GameConfig.scaleX * GeometryUtil.halfHeight;
    public static float maxX = GameConfig.scaleY * GeometryUtil.scaleFactor;
    public static float minY = (-GameConfig.scaleX) * GeometryUtil.halfHeight;
    /**
     * Exclusive upper limit for the index scanned by scanMeshAbove, one less than
     * MeshGrid.cellTotal.
     */
    public static int meshCount = 255;
    /**
     * Recomputed by think each tick as the snake's own width plus eatMargin; food or wrecks closer
     * than this to the head are eaten.
     */
    public float eatRange;
    public float foodX;
    public float foodY;
    public float headX;
    public float headY;
    public MeshGrid meshGrid;
    public SnakeSurfaceView.GameCallback listener;
    public SnakeInfo snake;
    public SkinExtras skinExtras;
    /**
     * Position of the closest in-view enemy segment found by scanMesh; meaningful only while
     * threatDistance is below 10000.
     */
    public float threatX;
    public float threatY;
    /**
     * Gap before contact with that segment; 10000 means none seen and is restored at the start of
     * each think.
     */
    public float threatDistance = 10000.0f;
    /**
     * Distance to the nearest wreck seen, paired with foodX and foodY; only wrecks set it, normal
     * food is never targeted.
     */
    public float foodDistance = 10000.0f;
    public float eatMargin;
    public Random random = new Random();
    /**
     * Boost flag used only by wander; seekFood starts a boost without touching it.
     */
    public boolean boosting = false;

    public void think(SnakeInfo snakeInfo) {
        // Disabled snakes are skipped, and the shared fields keep their previous values.
        if (!snakeInfo.snakeStatus.enabled) {
            return;
        }
        this.snake = snakeInfo;
        PointInfo headPoint = snakeInfo.bodyInfo.getFirstPoint();
        this.headX = headPoint.centerX;
        this.headY = headPoint.centerY;
        // Example: width 10 gives a margin of 6, so the head must stay at least 6 units inside
        // every edge or the snake is wrecked with no killer.
        float xMargin = this.snake.bodyInfo.bodyGlWidth * 0.6f;
        boolean safe;
        if (this.headX >= minX + xMargin && this.headX <= maxX - xMargin && this.headY <= maxY - xMargin && this.headY >= xMargin + minY) {
            safe = true;
        } else {
            // Head left the playing field
            wreckSnake(this.snake, null);
            safe = false;
        }
        if (!safe) {
            return;
        }
        this.eatRange = snakeInfo.bodyInfo.bodyGlWidth + this.eatMargin;
        int cellIndex = MeshGrid.cellIndex(this.headX, this.headY);
        // Reset so the scans below keep only this tick's nearest threat and wreck.
        this.threatDistance = 10000.0f;
        this.foodDistance = 10000.0f;
        scanMesh(cellIndex);
        // scanMeshBelow visits index - 16, the row with larger Y, and scanMeshAbove index + 16,
        // the row with smaller Y.
        scanMeshBelow(cellIndex);
        scanMeshAbove(cellIndex);
        // A multiple of 16 is in the leftmost column and has no left neighbour; e.g. 32 skips the
        // left side, while 31, in the rightmost column, skips the right side below.
        if (cellIndex % 16 != 0) {
            int leftIndex = cellIndex - 1;
            scanMesh(leftIndex);
            scanMeshBelow(leftIndex);
            scanMeshAbove(leftIndex);
        }
        if ((cellIndex + 1) % 16 != 0) {
            int rightIndex = cellIndex + 1;
            scanMesh(rightIndex);
            scanMeshBelow(rightIndex);
            scanMeshAbove(rightIndex);
        }
        // Re-checked because a scan may have wrecked this snake; steering is only for AI snakes.
        if (this.snake.snakeStatus.enabled && this.snake.isSnakeAi) {
            // No wreck was seen this tick, so the speed goes back to 1.
            if (this.foodDistance == 10000.0f) {
                this.snake.snakeStatus.speed = 1;
            }
            float distanceLeft = this.headX - minX;
            float distanceTop = maxY - this.headY;
            float distanceRight = maxX - this.headX;
            float distanceBottom = this.headY - minY;
            float minDistanceToWall = Math.min(Math.min(Math.min(distanceLeft, distanceRight), distanceTop), distanceBottom);
            float wallBufferDistance = this.snake.bodyInfo.bodyGlWidth;
            // Example: width 10 means the wall rule fires within 60 units and the threat rule
            // within 30.
            float wallTurnDistance = wallBufferDistance * 6.0f;
            float threatTurnDistance = wallBufferDistance * 3.0f;
            // A threat nearer than the wall is tested first, otherwise the wall is; food and
            // wandering come only after both fail. Example with width 10: threat gap 25 and wall
            // 40 pick avoidThreat; threat gap 50 and wall 40 pick turnToWall.
            if (this.threatDistance < minDistanceToWall) {
                if (this.threatDistance <= threatTurnDistance) {
                    avoidThreat();
                } else if (minDistanceToWall <= wallTurnDistance) {
                    turnToWall(minDistanceToWall, distanceLeft, distanceTop, distanceRight, distanceBottom);
                } else if (this.foodDistance < FOOD_SEEK_DISTANCE) {
                    seekFood();
                } else {
                    wander();
                }
            } else if (minDistanceToWall <= wallTurnDistance) {
                turnToWall(minDistanceToWall, distanceLeft, distanceTop, distanceRight, distanceBottom);
            } else if (this.threatDistance <= threatTurnDistance) {
                avoidThreat();
            } else if (this.foodDistance < FOOD_SEEK_DISTANCE) {
                seekFood();
            } else {
                wander();
            }
        }
    }

    /**
     * Processes one grid cell for the current snake: contact with other snakes, threat tracking
     * for AI, then eating normal food and wrecks and tracking the nearest wreck. It reads snake,
     * headX, headY and eatRange as set by think.
     */
    public final void scanMesh(int meshIndex) {
        boolean inView;
        // An earlier scan in the same tick may already have wrecked this snake.
        if (!this.snake.snakeStatus.enabled) {
            return;
        }
        MeshInfo mesh = this.meshGrid.meshes[meshIndex];
        PointInfo[] bodyArray = mesh.bodyInfos;
        // bodyIndex counts the filled slots in bodyInfos; entries past it are ignored.
        int bodyCount = mesh.bodyIndex;
        for (int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
            PointInfo segment = bodyArray[bodyIndex];
            SnakeInfo otherSnake = segment.snakeInfo;
            if (!otherSnake.equals(this.snake) && otherSnake.snakeStatus.enabled) {
                float segmentX = segment.centerX;
                float segmentY = segment.centerY;
                float segmentDx = this.headX - segmentX;
                float segmentDistance = (float) Math.sqrt((this.headY - segmentY) * (this.headY - segmentY) + segmentDx * segmentDx);
                BodyInfo otherBody = otherSnake.bodyInfo;
                float otherWidth = otherBody.bodyGlWidth;
                float ownWidth = this.snake.bodyInfo.bodyGlWidth;
                // Contact when centres are within 80% of the summed widths; widths 10 and 8 give
                // 14.4.
                float collisionThreshold = (otherWidth + ownWidth) * 0.8f;
                if (segmentDistance <= collisionThreshold) {
                    PointInfo otherHeadPoint = otherBody.getFirstPoint();
                    float otherHeadX = otherHeadPoint.centerX;
                    float otherHeadY = otherHeadPoint.centerY;
                    if (otherHeadX == segmentX && otherHeadY == segmentY) {
                        // Head-on: the head nearer to the other's neck loses, a tie wrecks both
                        ArrayList<PointInfo> otherPointArray = otherSnake.bodyInfo.pointArray;
                        // Both snakes need at least two points here, since index 1 is read as the
                        // neck.
                        PointInfo neckPoint = otherPointArray.get(1);
                        float neckX = neckPoint.centerX;
                        float neckY = neckPoint.centerY;
                        ArrayList<PointInfo> myPointArray = this.snake.bodyInfo.pointArray;
                        PointInfo myNeckPoint = myPointArray.get(1);
                        float myNeckX = myNeckPoint.centerX;
                        float myNeckY = myNeckPoint.centerY;
                        // myNeckDistance is this head to the other's neck; otherNeckDistance is
                        // the other head to this snake's neck.
                        float myNeckDistance = (float) Math.sqrt((this.headX - neckX) * (this.headX - neckX) + (this.headY - neckY) * (this.headY - neckY));
                        float otherNeckDistance = (float) Math.sqrt(((otherHeadX - myNeckX) * (otherHeadX - myNeckX)) + ((otherHeadY - myNeckY) * (otherHeadY - myNeckY)));
                        if (myNeckDistance < otherNeckDistance) {
                            wreckSnake(this.snake, otherSnake);
                            return;
                        }
                        // Reached only when this distance is not smaller: equal values wreck this
                        // snake here and the other below, a larger one wrecks only the other.
                        if (!(myNeckDistance > otherNeckDistance)) {
                            wreckSnake(this.snake, otherSnake);
                        }
                        wreckSnake(otherSnake, this.snake);
                        return;
                    }
                    // Touching any non-head segment kills this snake, credited to the other; the
                    // return leaves this cell's food unprocessed this tick.
                    wreckSnake(this.snake, otherSnake);
                    return;
                } else if (this.snake.isSnakeAi) {
                    if (this.snake.snakeStatus.enabled) {
                        PointInfo myHeadPoint = this.snake.bodyInfo.pointArray.get(0);
                        float dx = segmentX - myHeadPoint.centerX;
                        float dy = segmentY - myHeadPoint.centerY;
                        // Angle between the head-to-segment direction and the current heading;
                        // segments beyond viewAngleRad are not treated as threats.
                        float thetaRad = GeometryUtil.angleBetween(dx, dy, (float) Math.cos(this.snake.moveInfo.cur_direction), (float) Math.sin(this.snake.moveInfo.cur_direction));
                        inView = thetaRad < this.snake.viewAngleRad;
                    } else {
                        inView = false;
                    }
                    // Compares and stores the gap left before contact, not the raw distance.
                    if (inView && segmentDistance - collisionThreshold < this.threatDistance) {
                        this.threatDistance = segmentDistance - collisionThreshold;
                        this.threatX = segmentX;
                        this.threatY = segmentY;
                    }
                }
            }
        }
        FoodInfo[] foods = mesh.foodInfos;
        int foodCount = mesh.foodIndex;
        for (int foodIndex = 0; foodIndex < foodCount; foodIndex++) {
            FoodInfo nutrient = foods[foodIndex];
            if (nutrient.isNormal()) {
                float nutrientX = nutrient.posX;
                float nutrientY = nutrient.posY;
                float dx = this.headX - nutrientX;
                if ((float) Math.sqrt((this.headY - nutrientY) * (this.headY - nutrientY) + dx * dx) < this.eatRange) {
                    // Any snake can eat; the item is moved ahead of the head by 1.5 move steps,
                    // 7.5 units with moveStep 5, and marked as animating.
                    nutrient.moveTo(this.headX + (this.snake.moveInfo.dirDx * GameConfig.moveStep * 1.5f), this.headY + (this.snake.moveInfo.dirDy * GameConfig.moveStep * 1.5f));
                    nutrient.status = FoodInfo.STATUS_ANIMING;
                    SessionHash sessionData = this.snake.snakeStatus;
                    int bodySize = this.snake.bodyInfo.getSegmentCount();
                    // levelIndex counts food eaten toward the next segment.
                    int progress = sessionData.levelIndex + 1;
                    sessionData.levelIndex = progress;
                    boolean needsGrow = false;
                    // Each food adds 1; reaching foodPerSegment(size) grows the body and resets to
                    // 0. No growth at 5000 segments or more.
                    if (bodySize < 5000 && progress >= sessionData.foodPerSegment(bodySize)) {
                        sessionData.levelIndex = 0;
                        needsGrow = true;
                    }
                    if (needsGrow) {
                        // The listener hears every bite, whether or not the body grew.
                        this.snake.extendBody();
                    }
                    ((SnakeSurfaceView.GameEventHandler) this.listener).onLengthChanged(this.snake);
                }
            }
        }
        FoodInfo[] wreckFoods = mesh.wreckInfos;
        int wreckCount = mesh.wreckIndex;
        for (int wreckIndex = 0; wreckIndex < wreckCount; wreckIndex++) {
            FoodInfo wreck = wreckFoods[wreckIndex];
            if (wreck.isNormal()) {
                float wreckX = wreck.posX;
                float wreckY = wreck.posY;
                float dx = this.headX - wreckX;
                float wreckDistance = (float) Math.sqrt((this.headY - wreckY) * (this.headY - wreckY) + dx * dx);
                if (wreckDistance < this.eatRange) {
                    wreck.moveTo(this.headX + (this.snake.moveInfo.dirDx * GameConfig.moveStep * 1.5f), this.headY + (this.snake.moveInfo.dirDy * GameConfig.moveStep * 1.5f));
                    wreck.status = FoodInfo.STATUS_ANIMING;
                    SessionHash sessionData = this.snake.snakeStatus;
                    int bodySize = this.snake.bodyInfo.getSegmentCount();
                    sessionData.levelIndex += 3;
                    boolean needsGrow = false;
                    if (bodySize < 5000) {
                        int targetGain = sessionData.foodPerSegment(bodySize);
                        int progress = sessionData.levelIndex;
                        if (progress >= targetGain) {
                            // A wreck is worth 3, and unlike normal food the surplus carries over:
                            // levelIndex 4 with a target of 5 becomes 7, grows once and keeps 2.
                            // At most one segment is added per wreck.
                            sessionData.levelIndex = progress - targetGain;
                            needsGrow = true;
                        }
                    }
                    if (needsGrow) {
                        this.snake.extendBody();
                    }
                    ((SnakeSurfaceView.GameEventHandler) this.listener).onLengthChanged(this.snake);
                } else if (this.snake.isSnakeAi && wreckDistance < this.foodDistance) {
                    this.foodDistance = wreckDistance;
                    this.foodX = wreckX;
                    this.foodY = wreckY;
                }
            }
        }
    }

    public final void scanMeshBelow(int meshIndex) {
        int neighborIndex = meshIndex - 16;
        if (neighborIndex >= 0) {
            scanMesh(neighborIndex);
        }
    }

    public final void scanMeshAbove(int meshIndex) {
        int neighborIndex = meshIndex + 16;
        if (neighborIndex < meshCount) {
            scanMesh(neighborIndex);
        }
    }

    /**
     * Scatters wrecks along the target's body, reports the death and the kill, and disables and
     * resets the target. Nothing happens while either snake has positive spawnProtection.
     */
    public final void wreckSnake(SnakeInfo targetSnake, SnakeInfo killerSnake) {
        if (targetSnake.snakeStatus.spawnProtection <= 0 && (killerSnake == null || killerSnake.snakeStatus.spawnProtection <= 0)) {
            SkinInfo skinInfo = targetSnake.skinInfo;
            // Wreck pools are created lazily, one ExtraInfo per skin.
            if (!this.skinExtras.extrasBySkin.containsKey(skinInfo)) {
                this.skinExtras.extrasBySkin.put(skinInfo, new ExtraInfo(skinInfo));
            }
            RandomFoodPool pool = this.skinExtras.extrasBySkin.get(skinInfo).wreck;
            ArrayList<PointInfo> points = targetSnake.bodyInfo.pointArray;
            int zorder = pool.baseZOrder;
            // Walks the body from the tail in blocks of moveStep points. Example: 23 points and
            // step 5 pick one random index from 18..22, 13..17, 8..12 and 3..7, then stop at -2,
            // so 4 wrecks are tried and points 0..2 are never picked.
            int remaining = points.size();
            int step = GameConfig.moveStep;
            // Drop a wreck near one random point of every full step along the body
            while (true) {
                remaining -= step;
                if (remaining < 0) {
                    break;
                }
                PointInfo point = points.get(pool.random.nextInt(step) + remaining);
                float pointX = point.centerX;
                // Offset of -20 to 19 on each axis, passed through toWorldUnits.
                float wreckX = GeometryUtil.toWorldUnits(pool.random.nextInt(40) - 20) + pointX;
                float wreckY = GeometryUtil.toWorldUnits(pool.random.nextInt(40) - 20) + point.centerY;
                // Wrecks landing outside the field are dropped and do not advance the z-order.
                if (!(wreckX < minX) && !(wreckX > maxX) && !(wreckY > maxY) && !(wreckY < minY)) {
                    // A pooled item is reused as is; only a new one gets the wreck type and 5
                    // animation frames.
                    Object pooled = pool.takeFood();
                    FoodInfo wreckFood;
                    if (pooled == null) {
                        wreckFood = new FoodInfo(wreckX, wreckY);
                        wreckFood.type = FoodInfo.TYPE_WRECK;
                        wreckFood.anim_frame_count = 5;
                    } else {
                        wreckFood = (FoodInfo) pooled;
                    }
                    wreckFood.posX = wreckX;
                    wreckFood.posY = wreckY;
                    wreckFood.zorder = zorder;
                    wreckFood.status = FoodInfo.STATUS_NORMAL;
                    pool.foods.add(wreckFood);
                    zorder++;
                    // Z-order cycles within [baseZOrder, baseZOrder + zOrderCount) and restarts at
                    // baseZOrder on each call.
                    if (zorder - pool.baseZOrder >= pool.zOrderCount) {
                        zorder = pool.baseZOrder;
                    }
                }
            }
            // A player death ends the game and gives the killer no credit; an AI death credits the
            // killer, and the kill is reported only when the killer is the player.
            if (!targetSnake.isSnakeAi) {
                ((SnakeSurfaceView.GameEventHandler) this.listener).onGameOver();
            } else if (killerSnake != null) {
                SessionHash killerStats = killerSnake.snakeStatus;
                killerStats.seed++;
                killerStats.refreshHash();
                if (!killerSnake.isSnakeAi) {
                    ((SnakeSurfaceView.GameEventHandler) this.listener).onKill();
                }
            }
            SessionHash deadStatus = targetSnake.snakeStatus;
            // The dead snake is disabled and its revive wait, food progress, combo and seed are
            // cleared, followed by refreshHash as after the killer's change.
            deadStatus.enabled = false;
            deadStatus.reviveWait = 0;
            deadStatus.levelIndex = 0;
            deadStatus.combo = 0;
            deadStatus.seed = 0;
            deadStatus.refreshHash();
        }
    }

    public final void avoidThreat() {
        // Vector from the threat to the head, so the target heading points away from the threat.
        float dx = this.headX - this.threatX;
        float dy = this.headY - this.threatY;
        float angle = GeometryUtil.angleBetween(dx, dy, 1.0f, 0.0f);
        // When dy is negative the angle is mirrored to 2π minus it, giving a heading over the full
        // circle; seekFood uses the same conversion.
        if (dy < 0.0f) {
            angle = (float) (6.283185307179586d - angle);
        }
        this.snake.moveInfo.target_rad = angle;
        this.snake.moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_BODY;
    }

    public final void turnToWall(float wallDistance, float distanceLeft, float distanceTop, float distanceRight, float distanceBottom) {
        float wallRad;
        MoveInfo moveInfo = this.snake.moveInfo;
        // A new wall heading is set only once the last one has been reached or a different kind of
        // turn is active, so a border turn is not restarted every tick.
        if (moveInfo.cur_direction == moveInfo.target_rad || moveInfo.changeDirectionType != MoveInfo.DIR_TYPE_BORDER) {
            // The nearest wall is found by equality with the minimum; on ties left wins, then top,
            // right, bottom. Each heading points away from that wall, e.g. the left wall gives 0
            // rad, toward +x.
            if (wallDistance == distanceLeft) {
                wallRad = 0.0f;
            } else if (wallDistance == distanceTop) {
                wallRad = (float) Math.toRadians(270.0f);
            } else if (wallDistance == distanceRight) {
                wallRad = (float) Math.toRadians(180.0f);
            } else if (wallDistance == distanceBottom) {
                wallRad = (float) Math.toRadians(90.0f);
            } else {
                wallRad = 0.0f;
            }
            this.snake.moveInfo.target_rad = wallRad;
            this.snake.moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_BORDER;
        }
    }

    public final void wander() {
        // Each call, 2 rolls in 100 retarget to a random whole degree.
        int turnRoll = this.random.nextInt(100);
        if (turnRoll == 1 || turnRoll == 2) {
            this.snake.moveInfo.target_rad = (float) Math.toRadians(this.random.nextInt(360));
        }
        int boostRoll = this.random.nextInt(1000);
        // Boost starts with chance 6 in 1000 when off and stops with chance 2 in 1000 by setting
        // speed to 1; both can happen in one call.
        if (!this.boosting && boostRoll <= 5) {
            this.snake.startBoost();
            this.boosting = true;
        }
        int stopRoll = this.random.nextInt(1000);
        if (this.boosting && stopRoll <= 1) {
            this.snake.snakeStatus.speed = 1;
            this.boosting = false;
        }
    }

    public final void seekFood() {
        float foodRad;
        MoveInfo moveInfo = this.snake.moveInfo;
        // Nothing changes while the snake is still turning toward the same wreck set by an earlier
        // call.
        if (moveInfo.cur_direction != moveInfo.target_rad && moveInfo.changeDirectionType == MoveInfo.DIR_TYPE_WRECK && moveInfo.dirTargetX == this.foodX
                && moveInfo.dirTargetY == this.foodY) {
            return;
        }
        float dx = this.foodX - this.headX;
        float dy = this.foodY - this.headY;
        float angle = GeometryUtil.angleBetween(dx, dy, 1.0f, 0.0f);
        if (dy < 0.0f) {
            foodRad = (float) (6.283185307179586d - angle);
        } else {
            foodRad = angle;
        }
        this.snake.moveInfo.target_rad = foodRad;
        this.snake.startBoost();
        this.snake.moveInfo.changeDirectionType = MoveInfo.DIR_TYPE_WRECK;
        this.snake.moveInfo.dirTargetX = this.foodX;
        this.snake.moveInfo.dirTargetY = this.foodY;
    }

    public SnakeAi(MeshGrid meshGrid, SkinExtras skinExtras, SnakeSurfaceView.GameCallback callback) {
        this.meshGrid = meshGrid;
        this.skinExtras = skinExtras;
        this.listener = callback;
        // Pick-up margin is six spawn margins in world units, added to the body width in think.
        this.eatMargin = GeometryUtil.toWorldUnits(GameConfig.spawnMargin) * 6.0f;
    }
}

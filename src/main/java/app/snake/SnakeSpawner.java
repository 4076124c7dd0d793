/*
 * Builds the player snake and a batch of 20 AI snakes. Each gets a skin and a straight row of body
 * points, and each AI snake also gets a random heading. createPlayerSnake uses the saved skin,
 * falling back to a random id from 1 to 5 and then to the first skin. spawnAiSnakes redraws each
 * AI head position until it is far enough from the player's initial point, picks a length bucket,
 * and lays out the body with seedBody. The static length counters are reset at the start of each
 * spawnAiSnakes call, so the caps apply per batch.
 */
package app.snake;

import app.display.GeometryUtil;
import app.display.ScreenMetrics;
import app.naming.NameGenerator;
import app.prefs.UserPrefs;
import app.game.texture.TextureRenderer;
import app.skin.SkinManager;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;
import com.alvotia.reptilecombat.module.game.snake.BodyInfo;
import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * 创建玩家蛇和AI蛇
 */
public class SnakeSpawner {
    public static int longSnakeCount = 0;
    public static int shortSnakeCount = 0;
    public static Random random = new Random();

    public static SnakeInfo createPlayerSnake(String name, int segments, TextureRenderer textureRenderer) {
        //皮肤
        SkinManager skinManager = SkinManager.getInstance();
        UserPrefs userPrefs = UserPrefs.getInstance();
        // -1 is the default when nothing is saved, so the lookup falls through to the random
        // fallback unless some skin has id -1.
        int skinId = userPrefs.prefs.getInt(userPrefs.getUserKey("skin_id"), -1);
        SkinInfo skinInfo = null;
        for (SkinInfo info : skinManager.skins) {
            if (info.skin_id == skinId) {
                skinInfo = info;
                break;
            }
        }
        if (skinInfo == null){
            //随机皮肤，找不到则用第一个
            int randomSkinId = SkinManager.random.nextInt(5)+1;
            for (SkinInfo info : skinManager.skins) {
                if (info.skin_id == randomSkinId) {
                    skinInfo = info;
                    break;
                }
            }
            if (skinInfo == null) {
                skinInfo = skinManager.skins.get(0);
            }
        }
        SnakeInfo snakeInfo = new SnakeInfo(name, skinInfo, textureRenderer);
        BodyInfo bodyInfo = snakeInfo.bodyInfo;
        // The player's head is placed at the world origin.
        ArrayList<PointInfo> points = seedBody(snakeInfo,0f,0f,segments);
        bodyInfo.pointArray.clear();
        bodyInfo.pointArray.addAll(points);
        return snakeInfo;
    }

    /**
     * 刷AI蛇
     * @param playerSnake 玩家自己的蛇
     * @param textureRenderers 所有蛇的renderer
     */
    public static ArrayList<SnakeInfo> spawnAiSnakes(SnakeInfo playerSnake,ArrayList<TextureRenderer> textureRenderers){
        ArrayList<SnakeInfo> snakeInfoList = new ArrayList<>();
        longSnakeCount = shortSnakeCount = 0;
        // safe_distance converts 300dp to pixels first, while safe_distance_y treats 300 as
        // pixels: at density 3 on a 1080-wide screen with scaleFactor 1, they are 900/1080*2 ≈
        // 1.67 and 300/1080*2 ≈ 0.56 world units.
        float safe_distance = GeometryUtil.toWorldUnits(ScreenMetrics.dpToPx(300));//AI蛇和用户蛇的安全距离，太近则重新取位置
        float safe_distance_y = GeometryUtil.toWorldUnits(300);
        float tx = playerSnake.bodyInfo.initX, ty = playerSnake.bodyInfo.initY;
        for(int i=0; i< 20; i++){
            float x = randomX(), y = randomY();
            float dist = (float) Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
            // A position is redrawn until it meets both the straight-line distance and the
            // vertical gap. Because the comparisons are negated, a NaN distance also triggers a
            // redraw.
            while ((!(dist >= safe_distance)) || (!(Math.abs(y - ty) >= safe_distance_y))) {
                    x = randomX();
                    y = randomY();
                    dist = (float) Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
            }
            //随机方向
            float rotation = (float) Math.toRadians(random.nextInt(360));
            TextureRenderer renderer = null;
            // Renderers are matched to snakes by index; a null list, or one with no entry i, gives
            // a null renderer.
            if (textureRenderers != null && textureRenderers.size() > i){
                renderer = textureRenderers.get(i);
            }
            SnakeInfo snakeInfo = SnakeSpawner.createAiSnake(renderer);
            //随机身体长度：长蛇最多3条，中等蛇最多5条
            int bodySegment = 5;
            int lengthType = random.nextInt(3);
            if (lengthType == 0 && longSnakeCount < 3) {
                longSnakeCount++;
                bodySegment = random.nextInt(21) + 30;
            } else if (lengthType == 1 && shortSnakeCount < 5) {
                shortSnakeCount++;
                bodySegment = random.nextInt(11) + 10;
            }
            ArrayList<PointInfo> points = seedBody(snakeInfo, x, y, bodySegment);
            snakeInfo.bodyInfo.pointArray.clear();
            snakeInfo.bodyInfo.pointArray.addAll(points);
            snakeInfo.isSnakeAi = true;
            snakeInfo.moveInfo.cur_direction = rotation;
            snakeInfo.moveInfo.target_rad = rotation;
            snakeInfo.snakeStatus.spawnProtection = 60;
            snakeInfoList.add(snakeInfo);
        }
        return snakeInfoList;
    }

    /**
     * AI蛇
     * @param textureRenderer 用来绘制
     * @return 还没有身体点的AI蛇
     */
    private static SnakeInfo createAiSnake(TextureRenderer textureRenderer) {
        String name = NameGenerator.generate();
        //按概率得到皮肤，落不到任何区间则用第一个
        SkinManager skinManager = SkinManager.getInstance();
        // Weighted pick: with probabilities 50, 30 and 20 (total 100), index 65 passes the first
        // skin (running total 50) and stops at the second (running total 80). nextInt requires
        // totalProbability > 0, and if the enabled weights sum to less than it, the first enabled
        // skin is used.
        int index2 = SkinManager.random.nextInt(skinManager.totalProbability);
        SkinInfo skinInfo = null;
        int tp = skinManager.enabledSkins.size();
        int tc = 0;
        for (int j = 0; j < tp; j++) {
            SkinInfo candidate = skinManager.enabledSkins.get(j);
            tc += candidate.use_probability;
            if (index2 < tc) {
                skinInfo = candidate;
                break;
            }
        }
        if (skinInfo == null){
            skinInfo = skinManager.enabledSkins.get(0);
        }
        return new SnakeInfo(name, skinInfo, textureRenderer);
    }

    /**
     * 生成身体点，沿x轴从head_x向右排列
     * @param segments 段数
     * @return 身体点
     */
    public static ArrayList<PointInfo> seedBody(SnakeInfo snakeInfo,final float head_x,final float head_y,int segments) {
        ArrayList<PointInfo> centerPoints = new ArrayList<>();
        //总点数 = 段数 × 每段点数
        int incPointCount = segments * GameConfig.moveStep;
        BodyInfo bodyInfo = snakeInfo.bodyInfo;
        // The z-order list and counter are reset so that a reused snake starts fresh. nextZOrder
        // then runs at i = 0, moveStep, 2·moveStep and so on, once per segment.
        bodyInfo.zOrderArray.clear();
        bodyInfo.zIndex = 0;
        for(int i=0;i<incPointCount;i++){
            // Point i lies i·point_space pixels to the right of the head, converted to world
            // units. All points share head_y, and index 0 is the head.
            float tx = head_x + GeometryUtil.toWorldUnits(i * SnakeInfo.point_space);
            float ty = head_y + 0;
            PointInfo pointInfo = new PointInfo();
            pointInfo.centerX = tx;
            pointInfo.centerY = ty;
            pointInfo.computeCorners(bodyInfo.bodyGlWidth,tx,ty,0f);
            pointInfo.snakeInfo = snakeInfo;
            centerPoints.add(pointInfo);
            if(i % GameConfig.moveStep ==0){
                //每段一个zIndex
                bodyInfo.nextZOrder();
            }
        }
        return centerPoints;
    }


    public static float randomX(){
        // The span is half of the width scaled by scaleY, minus 80dp: at width 1080, scale 1 and
        // density 3 it is 540 − 240 = 300, so nextInt(150) − 100 gives −100 to 49 before the sign
        // flip. nextInt throws if AiHeadOffset/2 is not positive.
        int AiHeadOffset = (int)(ScreenMetrics.getScreenWidth()*GameConfig.scaleY) /2 - ScreenMetrics.dpToPx(80);//贴近屏幕80dp刷新
        int xAxisFlag = random.nextInt(2) == 0 ? -1 : 1;//小于0在左，大于0在右。0则在左
        int xAxis = random.nextInt(AiHeadOffset/2) - 100;
        xAxis *= xAxisFlag;
        // The pixel offset goes through toWorldUnits, so scaleFactor also applies.
        return GeometryUtil.toWorldUnits(xAxis);
    }
    public static float randomY(){
        // Unlike randomX, this uses height times scaleX.
        int AiHeadOffset = (int) (ScreenMetrics.getScreenHeight()*GameConfig.scaleX) /2 - ScreenMetrics.dpToPx(80);//贴近屏幕80dp开始生成，
        int yAxisFlag = random.nextInt(2) == 0 ? -1 : 1;
        // There is no −100 shift, so the magnitude runs from 0 to AiHeadOffset/2 − 1 before the
        // random sign is applied.
        int yAxis = random.nextInt(AiHeadOffset/2);
        yAxis *= yAxisFlag;
        return GeometryUtil.toWorldUnits(yAxis);
    }
}

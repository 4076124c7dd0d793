/*
 * Builds one snake from a skin: it gathers the name, head, tail and body bitmaps into a single
 * texture array for a TextureRenderer, then keeps the snake's body points, movement and session
 * status. Each frame, move() turns the heading toward moveInfo.target_rad and shifts the body by
 * reusing spare points held in BodyInfo, and boosting slowly drops food or sheds tail segments.
 * render() then packs the tail, body segments, head and name label into one vertex buffer of
 * 18-float quads and draws it. extendBody() grows the tail, and getScore() derives a score from
 * the point count and the status counters.
 */
package com.alvotia.reptilecombat.module.game.snake;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import app.display.GeometryUtil;
import app.display.ScreenMetrics;
import app.game.food.FoodPool;
import app.game.food.SkinExtras;
import app.game.texture.TextureRenderer;
import app.snake.GameConfig;
import app.snake.SessionHash;
import app.snake.SnakeAi;
import app.loader.ImageLoadHelper;
import app.photo.BitmapUtils;

import com.alvotia.reptilecombat.module.game.food.ExtraInfo;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;

public class SnakeInfo {
    //视角
    public int viewAngleDeg = 170;
    /**
     * Half of the view angle, in radians: 170° gives 85°, about 1.4835 rad. It is computed once
     * when the object is created, so changing viewAngleDeg later does not update it.
     */
    public float viewAngleRad = (float) Math.toRadians(viewAngleDeg) / 2;

    //是否是人机
    public boolean isSnakeAi = false;

    //每个点相隔的距离
    public static float point_space = GameConfig.baseBodyWidth * 2 * 4 / 5 / GameConfig.moveStep;

    public String name = "";
    /**
     * Size of the name label bitmap in world units. render() uses it for the label quad.
     */
    public float nameWidth;
    public float nameHeight;

    public SkinInfo skinInfo;
    public TextureRenderer bodyNode;
    public BodyInfo bodyInfo;
    public MoveInfo moveInfo;
    public SessionHash snakeStatus;
    /**
     * Texture slot layout used throughout: 0 is the name label, 1 the head, 2 the tail and 3
     * onward the body images. If the cached images cannot be used, the skin is switched
     * permanently to its bundled images.
     */
    public SnakeInfo(String snakeName, SkinInfo skinInfo, TextureRenderer skeletonNode) {
        Object[] bitmaps = null;
        this.skinInfo = skinInfo;
        this.name = snakeName;
        boolean succeed = true;
        if(skinInfo.useBundledImages) {
            bitmaps = skinInfo.buildBitmaps();
            skinInfo.bodyTypeCount = skinInfo.body_ids.length;
        } else {
            // Three fixed slots plus one slot per body image URL.
            bitmaps = new Object[3 + skinInfo.snake_body_img_urls.size()];
            try {
                Bitmap head = ImageLoadHelper.getCachedBitmap(skinInfo.snake_head_img_url);
                if (head!=null) {
                    bitmaps[1] = head;
                    // These defaults stay in place only when there are no body URLs. In that case
                    // the head and tail ratios are measured against 100×100.
                    int width = 100;
                    int height = 100;
                    int bodyCount = skinInfo.snake_body_img_urls.size();
                    for (int i = 0; i < bodyCount; i++) {
                        Bitmap body = ImageLoadHelper.getCachedBitmap(skinInfo.snake_body_img_urls.get(i));
                        // The null check comes before the size read below, so a missing first body
                        // image breaks out of the loop before getWidth() would be called on null.
                        if (body!=null) {
                            bitmaps[i+3] = body;
                        } else {
                            succeed = false;
                            break;
                        }

                        // Only the first body image sets the reference size for the head and tail
                        // ratios.
                        if (i == 0) {
                            width = body.getWidth();
                            height = body.getHeight();
                        }
                    }

                    if(succeed){
                        Bitmap tail = ImageLoadHelper.getCachedBitmap(skinInfo.snake_tail_img_url);
                        // A missing tail does not count as a failure. A 2×2 blank takes its place,
                        // so the tail ratios become tiny.
                        if(tail==null){
                            tail = BitmapUtils.createBlank(2,2);
                        }
                        bitmaps[2] = tail;

                        // Head and tail sizes are stored as ratios of the body image. For example,
                        // a 120×150 head with a 100×100 body gives headRateW 1.2 and headRateH
                        // 1.5, which render() multiplies by the body width.
                        float rateW = head.getWidth()*1.0f/width;
                        float rateH = head.getHeight()*1.0f/height;
                        skinInfo.headRateW = rateW;
                        skinInfo.headRateH = rateH;

                        rateW = tail.getWidth()*1.0f/width;
                        rateH = tail.getHeight()*1.0f/height;
                        skinInfo.tailRateW = rateW;
                        skinInfo.tailRateH = rateH;
                    }
                } else {
                    succeed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                succeed = false;
            }

            // Set from the URL count here; overwritten with body_ids.length if loading failed.
            skinInfo.bodyTypeCount = skinInfo.snake_body_img_urls.size();

            // A missing head or body image, or any exception, switches this skin to the
            // buildBitmaps set by setting useBundledImages, so later snakes with the same skin take
            // the first branch.
            if(succeed){
                skinInfo.useBundledImages = false;
            } else{
                skinInfo.useBundledImages = true;
                bitmaps = skinInfo.buildBitmaps();
                skinInfo.bodyTypeCount = skinInfo.body_ids.length;
            }

        }

        //Name
        if(TextUtils.isEmpty(snakeName)){
            snakeName = "snake";
        }
        Paint paint = new Paint();
        paint.setTextSize(ScreenMetrics.dpToPx(10));
        paint.setStrokeWidth(10);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        Rect textBounds = new Rect();
        // Bounds come from the first character only, which needs a non-empty snakeName, hence the
        // "snake" default above. dy is that glyph's offset from the baseline to its middle, used
        // to center the text vertically.
        paint.getTextBounds(snakeName, 0, 1, textBounds);
        float textWidth = paint.measureText(snakeName);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ScreenMetrics.dpToPx(10));
        // The label width is taken from a plain TextPaint at the same size, and 10 px of padding
        // is added below.
        int textLength = (int) textPaint.measureText(snakeName);

        int width = textLength+10;
        int height = ScreenMetrics.dpToPx(20);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For example, bounds with top -14 and bottom 0 give dy 7. Placing the baseline at
        // height/2 + 7 puts the glyph's middle on the bitmap's centre line.
        int dy = Math.abs((textBounds.top+ textBounds.bottom)/2) ;//文字到中心点的y距离
        // dx splits the leftover width evenly, so with the 10 px padding the text starts about 5
        // px in.
        int dx = (width - (int) textWidth)/2;
        canvas.drawText(snakeName,dx, height/2+dy,paint);

        bitmaps[0] = bitmap;

        // The field was assigned the raw argument before snakeName was defaulted, so it needs its
        // own default.
        if(TextUtils.isEmpty(name)){
            name = "snake";
        }

        this.bodyNode = skeletonNode != null? skeletonNode : new TextureRenderer(200);

        moveInfo = new MoveInfo();
        bodyInfo = new BodyInfo(this);
        snakeStatus = new SessionHash();

        // The label size is read here, before recycle() below, because the bitmap cannot be used
        // after it is recycled.
        Bitmap name_bitmap = (Bitmap) bitmaps[0];
        nameWidth = GeometryUtil.toWorldUnits(name_bitmap.getWidth());
        nameHeight = GeometryUtil.toWorldUnits(name_bitmap.getHeight());

        bodyNode.loadTextures(bitmaps);

        // Released only after loadTextures has been handed the array. Nothing after this point may
        // touch slot 0's bitmap.
        name_bitmap.recycle();
    }

    /**
     * Appends moveStep points past the last point, continuing the spacing of the last two points;
     * it needs at least two points. The new points sit at p2 + i·delta for i = 0 to moveStep-1, so
     * with delta (2,0) and p2.x = 10 they land at x = 10, 12, 14 and so on. All of them take p1's
     * direction.
     */
    public final void extendBody(){
        BodyInfo ptr = this.bodyInfo;

        PointInfo p1 = ptr.pointArray.get(ptr.pointArray.size()-2);
        PointInfo p2 = ptr.pointArray.get(ptr.pointArray.size()-1);

        float deltaX = p2.centerX - p1.centerX;
        float deltaY = p2.centerY - p1.centerY;
        for( int i = 0;i < GameConfig.moveStep; ++i)
        {
            PointInfo nodePoint = new PointInfo();
            nodePoint.centerX = p2.centerX+i*deltaX;
            nodePoint.centerY = p2.centerY+i*deltaY;
            nodePoint.computeCorners(ptr.bodyGlWidth,nodePoint.centerX,nodePoint.centerY,p1.direction);
            nodePoint.snakeInfo = ptr.snake;
            ptr.pointArray.add(nodePoint);
        }

        //重新调整z序
        ptr.nextZOrder();

        //更新当前蛇身段width
        ptr.updateBodyWidth();
    }

    /**
     * Quad slots in the vertex array, 18 floats each: the tail at 0, the body quads from 18, the
     * head at (bodyCount+1)·18 and the name after it. That makes bodyCount + 3 quads, which
     * matches the count reserved.
     */
    public void render() {
        if(snakeStatus.enabled) {
            BodyInfo ptr = this.bodyInfo;
            float bodyWidth = ptr.bodyGlWidth;
            //body数量
            int bodyCount = ptr.getSegmentCount() - 1;

            //按步长，尾巴
            int bodyNoCount = 1;
            //头点
            int singlePoint = 1;
            //名字
            int AliasBody = 1;

            int count = bodyNoCount + singlePoint + bodyCount + AliasBody;
            float[] vertexArr = this.bodyNode.reserve(count);

            int bodyPosition = 0;
            //计算尾巴
            PointInfo tailBody = ptr.pointArray.get(ptr.pointArray.size() - GameConfig.moveStep);
            {
                BaseVertexInfo.fillLineVertices(
                        vertexArr,
                        bodyPosition,
                        (float) (tailBody.centerX - bodyWidth * (0.9f+skinInfo.tailRateH) * Math.cos(tailBody.direction)),
                        (float) (tailBody.centerY - bodyWidth * (0.9f+skinInfo.tailRateH) * Math.sin(tailBody.direction)),
                        skinInfo.tailRateW * bodyWidth,
                        skinInfo.tailRateH * bodyWidth,
                        tailBody.direction,
                        SkinInfo.Z_ORDER_TAIL);
            }

            //身体= 总数量 - 步长 - 头
            //遍历身体
            {
                // Walks from the tail toward the head, one segment (moveStep points) at a time. It
                // stops before the head's own points and reads z values from the end of
                // zOrderArray backward, one per segment.
                int i = ptr.pointArray.size() - GameConfig.moveStep;

                float speedScale = GameConfig.speedScale;

                int z_idx = ptr.zOrderArray.size() - 1;
                bodyPosition = 6*3;
                while(i >=GameConfig.moveStep) {
                    PointInfo pointInfo =  ptr.pointArray.get(i);
                    float zorder = ptr.zOrderArray.get(z_idx);
                    --z_idx;
                    int bodyPoint = bodyPosition;
                    float index1_x =pointInfo.corner1X * speedScale;
                    float index1_y = pointInfo.corner1Y * speedScale;
                    float index2_x = pointInfo.corner2X * speedScale;
                    float index2_y = pointInfo.corner2Y * speedScale;
                    float index3_x = pointInfo.corner3X * speedScale;
                    float index3_y = pointInfo.corner3Y * speedScale;
                    float index4_x = pointInfo.corner4X * speedScale;
                    float index4_y = pointInfo.corner4Y * speedScale;
                    // Each body quad is two triangles, corners 2-3-4 and 4-1-2, with every corner
                    // scaled by speedScale and given the segment's z.
                    vertexArr[bodyPoint + 0] = index2_x;
                    vertexArr[bodyPoint + 1] = index2_y;
                    vertexArr[bodyPoint + 2] = zorder;
                    vertexArr[bodyPoint + 3] = index3_x;
                    vertexArr[bodyPoint + 4] = index3_y;
                    vertexArr[bodyPoint + 5] = zorder;
                    vertexArr[bodyPoint + 6] = index4_x;
                    vertexArr[bodyPoint + 7] = index4_y;
                    vertexArr[bodyPoint + 8] = zorder;
                    vertexArr[bodyPoint + 9] = index4_x;
                    vertexArr[bodyPoint + 10] = index4_y;
                    vertexArr[bodyPoint + 11] = zorder;
                    vertexArr[bodyPoint + 12] = index1_x;
                    vertexArr[bodyPoint + 13] = index1_y;
                    vertexArr[bodyPoint + 14] = zorder;
                    vertexArr[bodyPoint + 15] = index2_x;
                    vertexArr[bodyPoint + 16] = index2_y;
                    vertexArr[bodyPoint + 17] = zorder;
                    i = i - GameConfig.moveStep;
                    bodyPosition += 18;
                }
            }

            //计算头坐标
            int headPosition = bodyCount * 18 + 18;
            PointInfo headPoint = ptr.getFirstPoint();
            float xpos = headPoint.centerX;
            float ypos = headPoint.centerY;

            // headWidth is twice the width passed to fillLineVertices below. Through headHeight it
            // only sizes the anchor offset.
            float headWidth = skinInfo.headRateW * bodyWidth*2;
            float headHeight = headWidth;

            //按比例算出头中心偏移值
            float offset = headHeight * (skinInfo.snake_head_anchor_y_pos - 0.5f);

            BodyInfo head_ptr = this.bodyInfo;
            PointInfo point1 = head_ptr.pointArray.get(0);
            PointInfo point2 = head_ptr.pointArray.get(GameConfig.moveStep);

            // The heading is measured from the point one segment behind the head to the head
            // point.
            float dir_x = point1.centerX-point2.centerX;
            float dir_y = point1.centerY-point2.centerY;
            float head_direction = GeometryUtil.angleBetween(dir_x, dir_y, 1,0);
            // Negative dir_y gives 2π minus the angle. This produces a heading in the 0–2π range
            // that matches cur_direction.
            if(dir_y < 0) {
                head_direction = (float) (Math.PI * 2 - head_direction);
            }
            BaseVertexInfo.fillLineVertices(vertexArr,
                    headPosition,
                    (float) (xpos-offset*Math.cos(head_direction)),
                    (float) (ypos-offset*Math.sin(head_direction)),
                    skinInfo.headRateW * bodyWidth,
                    skinInfo.headRateH * bodyWidth,
                    head_direction,
                    SkinInfo.Z_ORDER_HEAD);

            // 计算头部 name 信息
            int nameBodyPosition = headPosition + 18;
            // The name label is an unrotated rectangle placed 2.5 body widths above the head
            // centre.
            BaseVertexInfo.fillRectVertices(
                    vertexArr,
                    nameBodyPosition,
                    xpos,
                    ypos + bodyWidth*2.5f,
                    nameWidth,
                    nameHeight,
                    SkinInfo.Z_ORDER_NAME);

            // 同步顶点数据到GL
            this.bodyNode.syncVertexBuffer();
            // 画整个snake
            this.bodyNode.draw(skinInfo.render_tag);
        } else {
            // A disabled snake has its step deltas cleared, so nothing reading dirDx/dirDy sees
            // leftover motion.
            moveInfo.dirDx = 0;
            moveInfo.dirDy = 0;
        }
    }

    public int getScore() {
        int size = bodyInfo.pointArray.size();
        GameConfig.getStepCount();
        // For example, with 1300 points: count 260 and level 1. The full levels give
        // 1500·(1+…+level), here 1500. The total is then 10·k + 1500 + min(levelIndex, k + 100).
        int count = size / 5;
        int level = count / 250;
        // 已满的每一级累计 1500 * 级数
        int score = (level + 1) * (1500 * level) / 2;
        int k = snakeStatus.foodPerSegment(count);
        int levelIndex = snakeStatus.levelIndex;
        int limit = k + 100;
        return (count - level * 250) * k + score + (levelIndex > limit ? limit : levelIndex);
    }
    public void startBoost() {
        // Only snakes with more than five segments can boost.
        if(bodyInfo.getSegmentCount() > 5){
            snakeStatus.speed = snakeStatus.boostSpeed;
        }
    }

    /**
     * Runs one frame for an enabled snake in a fixed order: turn the heading, step the head, count
     * down spawn protection, then apply any boost cost. The cost is either a food drop near the
     * tail or the loss of a segment.
     */
    public void move(SkinExtras skinExtras) {
        if(this.snakeStatus.enabled) {
            BodyInfo ptr;
            int i;
            float stepDir = point_space;
            MoveInfo move_ptr = this.moveInfo;

            //计算运动方向
            if(move_ptr.target_rad != move_ptr.cur_direction) {
                float dis = Math.abs(move_ptr.target_rad - move_ptr.cur_direction);
                if(dis <= MoveInfo.per_frame_rad) {
                    move_ptr.cur_direction = move_ptr.target_rad;
                }
                else {
                    boolean dir = true;
                    // For example, with cur 0.1 and target 6.0, dis is 5.9 ≥ π, so it turns
                    // downward. cur goes below zero and is wrapped by +2π just below.
                    if(move_ptr.target_rad > move_ptr.cur_direction) {
                        dir = (dis >= Math.PI);
                    }
                    else {
                        dir = (dis <= Math.PI);
                    }

                    move_ptr.cur_direction += (dir ? -1 : 1) * MoveInfo.per_frame_rad;
                    // Keeps cur_direction within the range from 0 up to, but not including, 2π.
                    if(move_ptr.cur_direction < 0) {
                        move_ptr.cur_direction += Math.PI * 2;
                    }
                    if(move_ptr.cur_direction >= Math.PI * 2) {
                        move_ptr.cur_direction -= Math.PI * 2;
                    }
                }
            }
            // One step of length point_space along the current heading, converted to world units.
            move_ptr.dirDx = GeometryUtil.toWorldUnits((float) (stepDir*Math.cos(move_ptr.cur_direction)));
            move_ptr.dirDy = GeometryUtil.toWorldUnits((float) (stepDir*Math.sin(move_ptr.cur_direction)));

            //蛇头
            ptr = this.bodyInfo;
            MoveInfo moveInfo = this.moveInfo;
            float delta_x = moveInfo.dirDx;
            float delta_y = moveInfo.dirDy;
            int speed = snakeStatus.speed;
            float direction = moveInfo.cur_direction;

            PointInfo point = ptr.pointArray.get(0);
            if(point!=null) {
                float xpos = point.centerX;
                float ypos = point.centerY;
                // Single step: the spare headPoint object becomes the new point 0, one step ahead
                // of the old head. The last point is then removed and kept as the next spare, so
                // the point count stays the same.
                if(speed == 1) {
                    point = ptr.headPoint;

                    point.centerX = xpos + delta_x;
                    point.centerY = ypos + delta_y;
                    ptr.pointArray.add(0, point);

                    point = ptr.headPoint;

                    point.computeCorners(ptr.bodyGlWidth,point.centerX,point.centerY,direction);
                    i = ptr.pointArray.size()-1;
                    ptr.headPoint = ptr.pointArray.get(i);
                    ptr.pointArray.remove(i);
                }
                else  if(speed == 2){
                    // Double step: both spares are used. The one at twice the step goes to index 0
                    // and the one at one step to index 1, then the two last points become the new
                    // spares. Any speed other than 1 or 2 leaves the snake in place.
                    point = ptr.headPoint;
                    point.centerX = xpos + 2*delta_x;
                    point.centerY = ypos + 2*delta_y;
                    point.computeCorners(ptr.bodyGlWidth,point.centerX,point.centerY,direction);

                    point = ptr.tailPoint;
                    point.centerX = xpos + delta_x;
                    point.centerY = ypos + delta_y;
                    point.computeCorners(ptr.bodyGlWidth,point.centerX,point.centerY,direction);

                    ptr.pointArray.add(0,ptr.tailPoint);
                    ptr.pointArray.add(0,ptr.headPoint);

                    i = ptr.pointArray.size()-1;
                    ptr.headPoint = ptr.pointArray.get(i);
                    ptr.pointArray.remove(i);

                    i = ptr.pointArray.size()-1;
                    ptr.tailPoint = ptr.pointArray.get(i);
                    ptr.pointArray.remove(i);
                }
            }

            SessionHash scoreInfo = this.snakeStatus;
            ptr = this.bodyInfo;

            int bodyLen = ptr.getSegmentCount();
            // Counts down once per enabled move and stops at 0.
            if(scoreInfo.spawnProtection > 0){
                --scoreInfo.spawnProtection;
            }

            // 0：无动作 1：去掉一个body 2：掉落食物
            int action = 0;
            // While speed equals boostSpeed, every boostDropInterval + 1 moves spend one unit of
            // levelIndex on a food drop. When levelIndex is 0, one tail segment is turned into a
            // fresh levelIndex of foodPerSegment(bodyLen - 1). At five segments or fewer,
            // speed is forced to 1 instead.
            if(scoreInfo.speed == scoreInfo.boostSpeed) {
                ++scoreInfo.combo;
                if(scoreInfo.combo > GameConfig.boostDropInterval){
                    //重置计数
                    scoreInfo.combo = 0;
                    if(0 == scoreInfo.levelIndex) {
                        // Turning a segment into food needs more than five segments. Otherwise
                        // boosting stops.
                        if(bodyLen > 5){
                            scoreInfo.levelIndex = scoreInfo.foodPerSegment(bodyLen-1);
                            action = 1;
                        }else {
                            scoreInfo.speed = 1;
                        }
                    }

                    // Skipped when a segment was just converted or boosting was stopped above, so
                    // one interval never both sheds a segment and drops food.
                    if(action == 0 && scoreInfo.speed == scoreInfo.boostSpeed){
                        --scoreInfo.levelIndex;
                        action = 2;
                    }
                }
            }


            //掉落食物
            if(2 == action) {
                ptr = this.bodyInfo;

                // Food drops at the same point the tail is drawn from.
                PointInfo pointInfo = ptr.pointArray.get(ptr.pointArray.size()-GameConfig.moveStep);

                // Drop pools are created lazily, one ExtraInfo per skin, and shared by all snakes
                // using that skin.
                if(!skinExtras.extrasBySkin.containsKey(skinInfo)) {
                    skinExtras.extrasBySkin.put(skinInfo, new ExtraInfo(skinInfo));
                }
                ExtraInfo extra = skinExtras.extrasBySkin.get(skinInfo);
                FoodPool dropinfo = extra.drop;


                float fx = pointInfo.centerX;
                float fy = pointInfo.centerY;

                // Outside the SnakeAi bounds, no food is made. The levelIndex unit is already
                // spent by then.
                if(fx < SnakeAi.minX || fx > SnakeAi.maxX || fy > SnakeAi.maxY || fy < SnakeAi.minY) {
                    return ;
                }

                // A pooled food object is reused when available. Only new ones get TYPE_DROP set,
                // and both kinds have their position, z and status reset.
                FoodInfo food = (FoodInfo) dropinfo.takeFood();
                if(food == null) {
                    food = new FoodInfo(fx, fy);
                    food.type = FoodInfo.TYPE_DROP;
                }
                food.posX = fx;
                food.posY = fy;
                food.zorder = dropinfo.baseZOrder;
                food.status = FoodInfo.STATUS_NORMAL;
                dropinfo.foods.add(food);

            }
            else if(1 == action) {
                ptr = this.bodyInfo;
                int size = ptr.pointArray.size() - 1;

                // Removing size-i, counting down from the last index, strips one segment's worth
                // of points from the tail.
                for(i = 0; i < GameConfig.moveStep; ++i) {
                    //按步长量
                    ptr.pointArray.remove(size-i);
                }

                //去掉一个body
                ptr.zOrderArray.remove(ptr.zOrderArray.size()-1);

                // Steps the body texture cycle back one, wrapping from 0 to bodyTypeCount-1.
                --ptr.zIndex;
                if(ptr.zIndex < 0) {
                    ptr.zIndex = ptr.bodyTypeCount-1;
                }
                ptr.updateBodyWidth();
            }
        }
    }
}

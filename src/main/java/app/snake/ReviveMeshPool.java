/*
 * Pre-allocates 16 ReviveMeshInfo objects, holding each one in both reviveArray and reviveList,
 * and supplies a comparator ordering them by bodyIndex ascending. The static sizes split the same
 * origin-centred field into a 4x4 layout.
 */
package app.snake;

import app.display.GeometryUtil;
import com.alvotia.reptilecombat.module.game.snake.ReviveMeshInfo;

import java.util.ArrayList;
import java.util.Comparator;

public class ReviveMeshPool {
    public static int reviveCount = 16;
    public ReviveMeshInfo[] reviveArray = new ReviveMeshInfo[reviveCount];
    public static float fieldHeight = GameConfig.scaleX * GeometryUtil.halfHeight;
    public static float fieldWidth = GameConfig.scaleY * GeometryUtil.scaleFactor;
    /**
     * Half-extents are doubled, then divided by 4 to give one cell of the 4x4 layout.
     */
    public static float cellHeight = (fieldHeight * 2.0f) / 4.0f;
    public static float cellWidth = (fieldWidth * 2.0f) / 4.0f;
    public ArrayList<ReviveMeshInfo> reviveList = new ArrayList<>();
    public BodyIndexComparator comparator = new BodyIndexComparator();

    public class BodyIndexComparator implements Comparator<ReviveMeshInfo> {
        public BodyIndexComparator() {
        }

        @Override // java.util.Comparator
        public int compare(ReviveMeshInfo mesh1, ReviveMeshInfo mesh2) {
            int index1 = mesh1.bodyIndex;
            int index2 = mesh2.bodyIndex;
            // Returns -1, 0 or 1 from a direct comparison, so sorting with it puts the smallest
            // bodyIndex first.
            return index1 == index2 ? 0 : index1 > index2 ? 1 : -1;
        }
    }

    public ReviveMeshPool() {
        for (int i = 0; i < reviveCount; i++) {
            ReviveMeshInfo mesh = new ReviveMeshInfo();
            this.reviveArray[i] = mesh;
            this.reviveList.add(mesh);
        }
    }
}

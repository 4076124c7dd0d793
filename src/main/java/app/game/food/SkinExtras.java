/*
 * Maps each SkinInfo to its ExtraInfo in a HashMap, so lookups rely on SkinInfo's equals and
 * hashCode; it also keeps the given MeshGrid.
 */
package app.game.food;

import com.alvotia.reptilecombat.module.game.food.ExtraInfo;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;

import app.snake.MeshGrid;

import java.util.HashMap;

public class SkinExtras {
    public HashMap<SkinInfo, ExtraInfo> extrasBySkin = new HashMap<>();
    public MeshGrid meshGrid;

    public SkinExtras(MeshGrid meshGrid) {
        this.meshGrid = meshGrid;
    }
}

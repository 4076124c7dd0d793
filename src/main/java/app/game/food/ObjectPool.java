/*
 * Pool of arbitrary objects from which food entries can be taken.
 */
package app.game.food;

import com.alvotia.reptilecombat.module.game.food.FoodInfo;

import java.util.ArrayList;

public class ObjectPool {
    public ArrayList<Object> pooled = new ArrayList<>();

    /**
     * Removes and returns the first FoodInfo, skipping other types; returns null when none is
     * pooled.
     */
    public Object takeFood() {
        int i;
        for (i = 0; i < this.pooled.size(); ++i) {
            Object object = this.pooled.get(i);
            if (!(object instanceof FoodInfo)) continue;
            this.pooled.remove(object);
            return object;
        }
        return null;
    }
}

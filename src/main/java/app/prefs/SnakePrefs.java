/*
 * Lazily created singleton over the "snake" SharedPreferences file. Callers read through the
 * public prefs field and write booleans through putBoolean. SoundManager reads its sound switches
 * from here.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvotia.reptilecombat.base.SkApplication;

public class SnakePrefs {

    public SharedPreferences prefs;

    public static SnakePrefs instance;

    public SnakePrefs() {
        prefs = SkApplication.instance.getSharedPreferences("snake", Context.MODE_PRIVATE);
    }


    public static SnakePrefs getInstance() {
        if (instance == null) {
            synchronized (SnakePrefs.class) {
                if (instance == null) {
                    instance = new SnakePrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Commits synchronously, so the value is on disk when this returns.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}

/*
 * Process-wide audio holder. The lazily created singleton loads eight short effects into a
 * SoundPool keyed by string name and manages one looping MediaPlayer for background music. Effects
 * and music are gated by the SnakePrefs booleans "game_voc" and "game_bg_voc", both defaulting to
 * on. stopBgMusic releases the player, so the next playBgMusic creates a new one. pauseBgMusic
 * only stops it, so playBgMusic must prepare it again before starting.
 */
package app.info;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.prefs.SnakePrefs;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;

import java.util.HashMap;

public class SoundManager {

    public static SoundManager instance;

    public SoundPool soundPool;
    /**
     * Maps caller-facing names to the sample IDs returned by SoundPool.load; those loads complete
     * asynchronously after construction.
     */
    public HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
    public MediaPlayer bgMusic;

    public SoundManager() {
        // Allows up to 1000 simultaneous streams on the music stream type; the last argument is
        // the sample-rate converter quality.
        soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 10);
        soundIds.put("KILLING", soundPool.load(SkApplication.instance, R.raw.killing, 0));
        soundIds.put("END", soundPool.load(SkApplication.instance, R.raw.end, 0));
        soundIds.put("BEKILLED", soundPool.load(SkApplication.instance, R.raw.bekilled, 0));
        soundIds.put("ok_select", soundPool.load(SkApplication.instance, R.raw.ok_select, 0));
        soundIds.put("ok_2_double_kill", soundPool.load(SkApplication.instance, R.raw.ok_2_double_kill, 0));
        soundIds.put("ok_3_triple_kill", soundPool.load(SkApplication.instance, R.raw.ok_3_triple_kill, 0));
        soundIds.put("ok_4_quatre_kill", soundPool.load(SkApplication.instance, R.raw.ok_4_quatre_kill, 0));
        soundIds.put("ok_5_penta_kill", soundPool.load(SkApplication.instance, R.raw.ok_5_penta_kill, 0));
    }

    /**
     * Builds the instance on the first call, rechecking inside the class lock so concurrent first
     * calls create only one.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    public synchronized void playBgMusic() {

        if (SnakePrefs.getInstance().prefs.getBoolean("game_bg_voc", true)) {
            try {
                // A non-null player here was stopped by pauseBgMusic, and a stopped MediaPlayer
                // must be prepared again before start() works.
                if (bgMusic != null) {
                    bgMusic.prepare();
                    bgMusic.start();
                } else {
                    // MediaPlayer.create returns an already prepared player, or null on failure,
                    // in which case nothing plays.
                    bgMusic = MediaPlayer.create(SkApplication.instance, R.raw.bgmusic);

                    if (bgMusic != null) {
                        bgMusic.setLooping(true);
                        bgMusic.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopBgMusic() {
        try {
            if (bgMusic != null) {
                bgMusic.stop();
                bgMusic.release();
            }
            // Cleared even when already null, so the next play always creates a fresh player.
            bgMusic = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void pauseBgMusic() {
        try {
            if (bgMusic != null) {
                bgMusic.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays "ok_select" at full left and right volume, priority 1, no loop and normal rate. It
     * then stops the background music whether or not the effect played.
     */
    public void playSelectSound() {
        if (SnakePrefs.getInstance().prefs.getBoolean("game_voc", true)) {
            soundPool.play(soundIds.get("ok_select"), 1f, 1f, 1, 0, 1f);
        }
        pauseBgMusic();
    }

}

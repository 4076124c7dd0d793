/*
 * Holds a string-to-integer map and a static instance field that stays null until assigned.
 */
package app.game.texture;

import java.util.HashMap;

public class TextureCache {
    public HashMap<String, Integer> idsByName = new HashMap<>();
    public static TextureCache instance;
}

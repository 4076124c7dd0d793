/*
 * Builds a nickname by joining one random adjective and one random noun from two fixed eight-word
 * lists. That gives 64 possible names, which are not checked against the ban-word filter here.
 */
package app.naming;

import java.util.Random;

/**
 * Random nicknames such as "SwiftViper".
 */
public class NameGenerator {
    public static final String[] ADJECTIVES = {"Swift", "Silent", "Golden", "Lucky", "Crimson", "Brave", "Sly", "Mighty"};
    public static final String[] NOUNS = {"Viper", "Cobra", "Python", "Adder", "Mamba", "Boa", "Racer", "Krait"};
    public static final Random random = new Random();

    public static String generate() {
        // nextInt(length) picks an index from 0 to 7 in each list, independently.
        return ADJECTIVES[random.nextInt(ADJECTIVES.length)] + NOUNS[random.nextInt(NOUNS.length)];
    }
}

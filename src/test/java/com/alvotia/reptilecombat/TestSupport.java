/*
 * Any test class that reads TestSupport.server loads this class. That starts one server per JVM
 * and sets api.base.url, in that static order, before the app reads its API address. waitUntil and
 * settle both advance the main looper in 100 ms simulated steps with 10 ms real sleeps. Posted
 * callbacks run in simulated time, while network threads get real time to reply.
 */
package com.alvotia.reptilecombat;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.GameApiServer;

/**
 * One stand-in server for the whole test run, on a free loopback port that ApiConfig reads, and
 * a way to let the main looper and the network run until a condition holds.
 */
public class TestSupport {
    /**
     * Port 0 lets the operating system choose a free port; getPort reports the one chosen.
     */
    public static final GameApiServer server = GameApiServer.start(0);

    static {
        // Runs after server is assigned, because static initializers run in textual order, so the
        // port is known here.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort());
    }

    /** Runs the main looper, 100 ms of simulated time a step, until the condition holds (at most 15 s of real time). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the condition often waits on network threads
        // that simulated looper time does not advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued work and replies settle for the given simulated time. */
    public static void settle(long millis) {
        // Rounds up to whole 100 ms steps: 250 runs steps at t = 0, 100 and 200, which is 300 ms;
        // zero or a negative value runs none.
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Counts the file descriptors this process holds open. */
    public static int openFiles() {
        // Relies on /proc, as on Linux. Where the directory is absent, list returns null and this
        // throws NullPointerException.
        return new File("/proc/self/fd").list().length;
    }
}

/*
 * Runnable that writes the kill count it was built with into the view's scoreText, so a changed
 * count needs a new updater.
 */
package app.game;

import com.alvotia.reptilecombat.module.game.GameInfoView;

public class KilledUpdater
implements Runnable {
    public final GameInfoView view;
    public final int killed;

    public KilledUpdater(GameInfoView gameInfoView, int killed) {
        this.view = gameInfoView;
        this.killed = killed;
    }

    @Override
    public void run() {
        this.view.scoreText.setText("Killed\uff1a" + this.killed);
    }
}

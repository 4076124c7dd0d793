/*
 * Runnable that fixes the final kills, length and game mode at construction and hands them to the
 * game-over view when run.
 */
package app.game;

import android.view.View;

import com.alvotia.reptilecombat.module.game.GameInfoView;

/**
 * Fills gameOverView with all three values before making it visible.
 */
public class StatsUpdater
implements Runnable {
    public final int kills;
    public final int length;
    public final GameInfoView view;
    /**
     * Passed through untouched; only the game-over view interprets it.
     */
    public final int gameMode;

    public StatsUpdater(GameInfoView gameInfoView, int kills, int length, int gameMode) {
        this.view = gameInfoView;
        this.kills = kills;
        this.length = length;
        this.gameMode = gameMode;
    }

    @Override
    public void run() {
        this.view.gameOverView.setData(this.kills, this.length, this.gameMode);
        this.view.gameOverView.setVisibility(View.VISIBLE);
    }
}

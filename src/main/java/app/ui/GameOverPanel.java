/*
 * Holds the rank view and game mode that TopScoreHandler's callback works with; both are set once,
 * in the constructor.
 */
package app.ui;

import app.net.handler.TopScoreHandler;

import com.alvotia.reptilecombat.ui.GameRankView;

/**
 * Where TopScoreHandler shows the all-time record of the game mode: in the rank view's header.
 */
public class GameOverPanel implements TopScoreHandler.TopScoreCallback {
    public GameRankView view;
    public int mode;

    public GameOverPanel(GameRankView view, int mode) {
        this.view = view;
        this.mode = mode;
    }
}

/*
 * Runnable that writes the length it was built with into the view's timeText; the shown value is
 * fixed when the updater is constructed.
 */
package app.game;

import com.alvotia.reptilecombat.module.game.GameInfoView;

public class LengthUpdater
implements Runnable {
    public final GameInfoView view;
    public final int length;

    public LengthUpdater(GameInfoView gameInfoView, int length) {
        this.view = gameInfoView;
        this.length = length;
    }

    @Override
    public void run() {
        this.view.timeText.setText("Length\uff1a" + this.length);
    }
}

/*
 * In-game overlay that inflates the info layout into itself. It keeps handles to the time, score
 * and message texts and to the rank and game-over child views, which other code updates.
 */
package com.alvotia.reptilecombat.module.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.ui.GameOverView;
import com.alvotia.reptilecombat.ui.GameRankView;

public class GameInfoView extends LinearLayout {

    public Context context;
    public TextView scoreText;
    public TextView timeText;
    public TextView messageText;
    public GameRankView gameRankView;
    public GameOverView gameOverView;

    public GameInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this. The fields are assigned right after inflation, so they are
     * ready before any caller touches them.
     */
    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_gameinfo, this);

        timeText = findViewById(R.id.info_time);
        scoreText = findViewById(R.id.info_score);
        messageText = findViewById(R.id.info_message);
        gameRankView = findViewById(R.id.info_rank);
        gameOverView = findViewById(R.id.info_gameover);
    }


    /**
     * Posts to the view's message queue, so game code running off the UI thread can call this. The
     * text change itself always happens on the UI thread.
     */
    public void setMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                messageText.setText(message);
            }
        });
    }
}

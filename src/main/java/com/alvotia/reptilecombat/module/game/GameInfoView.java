package com.alvotia.reptilecombat.module.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    public final void initView() {
        LayoutInflater.from(context).inflate(2131361835, this);

        timeText = (TextView) findViewById(2131165662);
        scoreText = (TextView) findViewById(2131165661);
        messageText = (TextView) findViewById(2131165658);
        gameRankView = (GameRankView) findViewById(2131165660);
        gameOverView = (GameOverView) findViewById(2131165659);
    }


    public void setMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                messageText.setText(message);
            }
        });
    }
}

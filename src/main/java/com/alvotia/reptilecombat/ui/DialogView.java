/*
 * Inflates the game dialog layout into itself and exposes its close and mute buttons as public
 * fields for the caller to wire up. The mute button starts hidden.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvotia.reptilecombat.R;

public class DialogView extends LinearLayout {
    public Context context;
    public ImageView closeButton;
    public RelativeLayout muteButton;
    public int state = 0;

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_gamedialog, this);

        muteButton = findViewById(R.id.button_mute);
        closeButton = findViewById(R.id.button_close);

        // INVISIBLE still keeps the button's space in the layout, unlike GONE.
        muteButton.setVisibility(INVISIBLE);
    }
}

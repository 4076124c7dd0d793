/*
 * Round-framed avatar image: the constructors set a centre crop, the mask background and an even
 * inset so the picture sits inside the frame, and setAvatar loads the picture with Picasso.
 */
package com.alvotia.reptilecombat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.adapter.listeners.NetUtils;

import com.alvotia.reptilecombat.R;
import com.squareup.picasso.Picasso;

/**
 * A user's avatar inside a round frame.
 */
public class HeadIconView extends ImageView {

    public HeadIconView(Context context) {
        super(context);
        initView();
    }

    public HeadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundResource(R.drawable.head_mask);
        // Equal padding on all four sides keeps the picture centred inside the background frame;
        // setSmallMask uses half of it for the thinner frame.
        int padding = NetUtils.dpToPx(getContext(), 4);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Loads an http URL or a file:///android_asset/ path; Picasso reads both. An empty URL leaves
     * the frame empty.
     */
    public void setAvatar(String url) {
        // TextUtils.isEmpty treats null the same as an empty string.
        Picasso.with(getContext()).load(TextUtils.isEmpty(url) ? null : url).into(this);
    }

    /**
     * The thinner frame of list rows.
     */
    public void setSmallMask() {
        setBackgroundResource(R.drawable.head_mask_small);
        int padding = NetUtils.dpToPx(getContext(), 2);
        setPadding(padding, padding, padding, padding);
    }
}

/*
 * Inflates the dialog frame into itself and forwards taps on its content area to an optional
 * listener. Taps go through a click event stream that is throttled and observed on the main
 * thread, so the listener runs on the UI thread. The listener can be swapped or cleared at any
 * time.
 */
package com.alvotia.reptilecombat.helper.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.adapter.listeners.NetUtils;

import com.alvotia.reptilecombat.R;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DialogMainView extends LinearLayout {

    public Context context;
    public RelativeLayout contentLayout;

    public DialogMainView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DialogMainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this, so the content layout and its click subscription exist as soon
     * as the view is built.
     */
    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_dialog_frame, this);

        contentLayout = findViewById(R.id.dialog_content);
        // ignore repeated taps within half a second
        NetUtils.clicks(contentLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OutSideClickAction(this));
    }

    /**
     * Reads the owner's listener on every tap instead of capturing it once. A listener set or
     * cleared after initView therefore still takes effect.
     */
    public final class OutSideClickAction implements Action1<Void> {

        public DialogMainView owner;

        public OutSideClickAction(DialogMainView owner) {
            this.owner = owner;
        }

        @Override
        public void call(Void aVoid) {
            OutSideClickListener outSideClickListener = owner.outSideClickListener;
            if (outSideClickListener != null) {
                outSideClickListener.onOutSideClick();
            }
        }
    }


    /**
     * While this is null, taps on the content area do nothing.
     */
    public OutSideClickListener outSideClickListener;

    public interface OutSideClickListener {
        void onOutSideClick();
    }

    /**
     * Pass null to stop forwarding taps.
     */
    public void setOnOutSideClickListener(@Nullable OutSideClickListener outSideClickListener) {
        this.outSideClickListener = outSideClickListener;
    }
}

package com.alvotia.reptilecombat.activity;

import android.app.Activity;
import android.os.Bundle;

import app.stack.ActivityStack;

/**
 * Keeps ActivityStack filled, so that the update dialog's exit can finish every activity.
 */
public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.instance.activities.push(this);
    }

    @Override
    public void onDestroy() {
        ActivityStack.instance.activities.remove(this);
        super.onDestroy();
    }
}

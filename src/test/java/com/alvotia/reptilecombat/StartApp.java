/*
 * Shows the app starting as a user would see it. It builds LoadingActivity, pumps the looper until
 * that activity starts the next one, and builds HomeActivity from the captured intent. Before and
 * after each step it prints every visible, non-empty text. print(Activity) starts at the decor
 * view, and print(View) walks the tree depth first.
 */
package com.alvotia.reptilecombat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start (README): the stand-in server, then the app from LoadingActivity to HomeActivity,
 * printing the text each screen shows. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("Stand-in server: http://127.0.0.1:" + TestSupport.server.getPort());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print("Loading screen", loading);
        Intent[] next = new Intent[1];
        // The intent is captured, not just awaited, because HomeActivity is built from it and so
        // gets the loading screen's extras.
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        print("Loading screen, done", loading);
        Activity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        // Two seconds of simulated time let the home screen's queued work and network replies
        // arrive before its text is printed.
        TestSupport.settle(2000);
        print("Home screen", home);
    }

    static void print(String title, Activity activity) {
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Returning here also skips the whole subtree, so children of a hidden group never print
        // even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print their labels too; empty texts are skipped so
        // blank views add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Application object: it publishes itself in the static instance, sets up the shared ImageLoader
 * once for the whole process, and counts started activities so isAppInForeground can tell whether
 * any screen is visible.
 */
package com.alvotia.reptilecombat.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SkApplication extends Application {
    public static SkApplication instance;

    /**
     * Activities of the app that are started and not yet stopped.
     */
    public int startedActivities;

    @Override
    public void onCreate() {
        // Set first: several classes read it in their static initialisers.
        instance = this;
        super.onCreate();
        // ImageLoader must be initialised before any loadImage call, such as ShareView's; the disk
        // cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
        registerActivityLifecycleCallbacks(new ForegroundCounter());
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /**
     * Inner class, so it updates the enclosing application's counter. When one activity opens
     * another, the new one starts before the old one stops, so the count goes 1, 2, 1 and never
     * reaches zero during the switch.
     */
    public class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

/*
 * Sets up process-wide state when the application starts: a preference store named "app_info", the
 * screen size in pixels, and StrictMode policies that only log. It also starts a repeating
 * one-second timer on a handler that, roughly every 100 minutes, asks PlayerActivity.play_act to
 * download data once a user has been saved. Other classes read the static fields directly, so
 * those fields hold values only after onCreate has run.
 */
package com.draterio.tv.box;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/*************************************************
 *  BoxApp class holding the global variables
 */
public class BoxApp extends Application {

    /**
     * Shared store that the activities read and write under the key "user"; a non-null value there
     * means someone has signed in.
     */
    public static BoxPreference preference;
    public static BoxApp instance = null;

    /**********TIMER**********/
    private final Handler mHandler = new Handler();
    private Runnable mTicker;
    public static int order;
    private int count = 0;

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static boolean is_play;
    public static boolean is_recreate = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preference = new BoxPreference(getApplicationContext(), "app_info");
        getScreenSize();

        count = 0;
        time_count();

        order = 0;

        is_recreate = false;
        enableStrictMode();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    private void getScreenSize()
    {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels;
        Log.e("SCREEN_WIDTH","=" + SCREEN_WIDTH);
    }

    private void time_count() {

        // Each tick checks the counter first and then schedules the next tick, so the chain never
        // stops. Starting from 0, count reaches 6001 after 6001 one-second ticks, roughly 100
        // minutes; the refresh then fires and the counter restarts.
        mTicker = new Runnable() {
            public void run() {

                if(count > 6000) {

                    getPlayList();
                    count = 0;
                }
                runNextTicker();
            }
        };

        mTicker.run();
    }

    private void runNextTicker() {
        count++;
        // Uses uptimeMillis because postAtTime measures time on that clock, so the tick is due one
        // second from now.
        long next = SystemClock.uptimeMillis() + 1000;

        mHandler.postAtTime(mTicker, next);
    }

    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build());
    }

    private void getPlayList() {

        if (BoxApp.instance.preference.get("user")!=null)
        {
            PlayerActivity.play_act.DownloadData();
        }

    }

}

package com.draterio.tv.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part of Android under Robolectric: starts the app from its launcher activity, shows each activity
 * that the shown one starts and the one below when it finishes, lets the app's background work finish,
 * and hands on keys, touches and the passing of time.
 */
public class BoxHost {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every AsyncTask of the app until settle() runs it, so tests choose when downloads
     * happen.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The shown activity is on top. Below it are those it was started from, each paused and
     * stopped.
     */
    private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();

    public BoxHost() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public Activity start() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    public Activity top() {
        return shown.isEmpty() ? null : shown.peek().get();
    }

    /** Runs what the app has left to do: its main looper, its background work, the activities it starts or finishes. */
    public Activity settle() {
        // Stops after a pass that finds no started activity, no finishing top and no background
        // task to run. Background work goes last, so activities started by the looper open first.
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null) open(next); // not the system's permission screen
            } else if (top() != null && top().isFinishing()) {
                shown.pop().pause().stop().destroy();
                // The activity below comes back through restart and resume, as when the user
                // returns to it.
                if (top() != null) shown.peek().restart().resume();
            } else {
                busy = background.runAll() > 0;
            }
        }
        return top();
    }

    private void open(Intent intent) {
        // The shown activity is paused before the new one is set up and stopped after, as Android
        // orders it. One that finished itself while starting the next is destroyed and dropped.
        ActivityController<? extends Activity> below = shown.peek();
        if (below != null) below.pause();
        try {
            // Only intents with a component get here. A class that can't be loaded fails the run.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below == null) return;
        below.stop();
        if (below.get().isFinishing()) {
            shown.remove(below);
            below.destroy();
        }
    }

    /** The window that takes keys: a shown dialog's, else the shown activity's. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public Activity key(int keyCode) {
        window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return settle();
    }

    /** A touch on the screen, right of the channel menu. */
    public Activity touch() {
        View screen = top().getWindow().getDecorView();
        // For example, on a screen 1000 pixels wide and 600 high, the touch lands at x 900, y 300.
        float x = screen.getWidth() * 0.9f, y = screen.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    public Activity waitFor(long seconds) {
        // Moves the looper's clock forward, running every message due in that time, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return settle();
    }
}

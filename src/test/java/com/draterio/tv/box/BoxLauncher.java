/*
 * main runs this class through JUnitCore as a single test, so the app gets Robolectric's full
 * environment. The run loop then dispatches on the first word of each line. A RuntimeException
 * from any command is printed as a note, the screen is printed anyway, and the session goes on.
 * Each printout shows the shown activity's visible texts, then a dialog's texts if one takes
 * input, a toast only when it is new, and the latest player log line on the player screen.
 */
package com.draterio.tv.box;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host (the README's start command): runs the app from its launcher
 * activity, takes one command a line from standard input, as a remote, a touch screen or a keyboard gives them,
 * and prints the screen after each. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxLauncher {

    /**
     * The exit code is 0 only when the run test passed. Each failure's stack trace goes to
     * standard error.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(BoxLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private BoxHost host;
    /**
     * The toast printed last. print reports a toast only when ShadowToast's latest one is a
     * different object.
     */
    private Toast shownToast;

    @Test
    public void run() throws IOException {
        host = new BoxHost();
        print(host.start());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends at end of input, or once host.top() is null because the last activity has
        // finished.
        for (String line; (line = in.readLine()) != null && host.top() != null; ) {
            // At most three words, so the third keeps its spaces: "type user_name my pass" gives
            // [type, user_name, my pass].
            String[] words = line.trim().split(" ", 3);
            // A blank line trims to "" and splits to [""], so it is skipped without echo or
            // printout.
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                command(words, line.trim());
            } catch (RuntimeException e) {
                System.out.println("  (" + e.getMessage() + ")");
            }
            print(host.settle());
        }
    }

    private void command(String[] words, String line) {
        switch (words[0]) {
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                // substring(5) drops "click", so the rest of the line, spaces included, names the
                // view, as in "click Sign In".
                find(line.substring(5).trim()).performClick();
                break;
            case "key":
                host.key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
                break;
            case "touch":
                host.touch();
                break;
            case "item":
                // Uses the first visible list of the input window. If none is shown, get(0) throws
                // and the error is printed.
                AdapterView<?> list = (AdapterView<?>) shown(host.window(), AdapterView.class).get(0);
                // Items count from 1, so item 3 clicks position 2. A fresh row view is built for
                // the click because the row may be scrolled out of view.
                int position = Integer.parseInt(words[1]) - 1;
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
                break;
            case "wait":
                host.waitFor(Long.parseLong(words[1]));
                break;
            default:
                System.out.println("unknown command; commands: type, click, key, touch, item, wait");
        }
    }

    /** A shown view of the window that takes input, by its id's name or by its text. */
    private View find(String name) {
        // Views come depth first, parents before children, and the first match wins. For a single
        // view, its id name is tried before its text.
        for (View view : shown(host.window(), View.class)) {
            if (name.equals(idName(view)) || view instanceof TextView && name.equals(((TextView) view).getText().toString())) return view;
        }
        throw new IllegalArgumentException("nothing shown is called " + name);
    }

    private static <T> List<T> shown(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        // An invisible or gone view returns nothing for its whole subtree, because the recursion
        // stops here.
        if (view.getVisibility() != View.VISIBLE) return views;
        if (type.isInstance(view)) views.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(shown(((ViewGroup) view).getChildAt(i), type));
        }
        return views;
    }

    private static String idName(View view) {
        // A view without an id gets the empty name, so printTexts prints no id prefix for it.
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    private void print(Activity activity) {
        System.out.println("[" + (activity == null ? "the app is closed" : activity.getClass().getSimpleName()) + "]");
        if (activity == null) return;
        printTexts(activity.getWindow().getDecorView());
        // A showing dialog makes window() return the dialog's decor view, which differs from the
        // activity's.
        if (host.window() != activity.getWindow().getDecorView()) {
            System.out.println("  dialog:");
            printTexts(host.window());
        }
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The latest log line of this tag is the one the tests read as the start of the current
        // stream.
        List<ShadowLog.LogItem> player = ShadowLog.getLogsForTag("PLMediaPlayer");
        if (activity instanceof PlayerActivity && !player.isEmpty()) {
            System.out.println("  player: " + player.get(player.size() - 1).msg);
        }
    }

    private static void printTexts(View window) {
        for (View view : shown(window, View.class)) {
            // A direct child of a list is one row. All its visible texts are joined on one line,
            // and the row is marked when its position is the list's selected one.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                StringBuilder row = new StringBuilder("  row:");
                for (TextView text : shown(view, TextView.class)) row.append(' ').append(text.getText());
                int position = list.getPositionForView(view);
                System.out.println(row + (position == list.getSelectedItemPosition() ? "  (selected)" : ""));
            } else if (view instanceof TextView && !(view.getParent().getParent() instanceof AdapterView)) {
                TextView text = (TextView) view;
                // An empty field with a hint prints the hint in parentheses. Otherwise the text
                // prints, even when it is empty.
                String shownText = text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : "(" + text.getHint() + ")";
                System.out.println("  " + (idName(view).isEmpty() ? "" : idName(view) + ": ") + shownText);
            }
        }
    }
}

/*
 * Static helpers that toggle a view's visibility with a half-second animation and format
 * millisecond durations as clock text.
 */
package com.draterio.tv.box;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Utils {


    public static void viewAnimation(Context context, final View view) {

        // A view that is INVISIBLE or GONE counts as hidden and slides in from the left.
        if (view.getVisibility() == view.VISIBLE) {
            Animation animation = AnimationUtils.makeOutAnimation(context, false);
            animation.setDuration(500);
            view.startAnimation(animation);
            view.setVisibility(view.INVISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            animation.setDuration(500);
            view.startAnimation(animation);
            view.setVisibility(view.VISIBLE);
        }
    }


    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Hours are shown only when non-zero: 3725000 ms gives 01:02:05, while 125000 ms gives
        // 02:05.
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    public static String updateTime(long mediaTime)
    {
        int seconds = (int) (mediaTime/1000) %60;
        int minutes = (int) (mediaTime/(1000*60)%60);
        // Hours wrap at 24, so 90000000 ms (25 hours) prints as 01:00:00.
        int hours = (int) (mediaTime/(1000*60*60)%24);

        String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return time;
    }
}

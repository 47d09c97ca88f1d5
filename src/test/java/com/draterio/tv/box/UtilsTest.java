/*
 * Checks Utils' time formats and its show and hide toggle.
 */
package com.draterio.tv.box;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        // 307000 ms is 5 min 7 s, and generateTime drops the zero hour. 7207000 ms is 2 h 0 min 7
        // s. updateTime always shows hours, and 25 hours prints as 01, so its hours wrap at 24.
        assertEquals("05:07", Utils.generateTime(307_000));
        assertEquals("02:00:07", Utils.generateTime(7_207_000));
        assertEquals("00:05:07", Utils.updateTime(307_000));
        assertEquals("01:00:00", Utils.updateTime(25 * 3_600_000L));
    }

    @Test
    public void viewAnimationHidesAShownViewAndShowsAHiddenOne() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Each call flips the view: visible becomes invisible (not gone), and invisible becomes
        // visible again.
        Utils.viewAnimation(view.getContext(), view);
        assertEquals(View.INVISIBLE, view.getVisibility());
        Utils.viewAnimation(view.getContext(), view);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}

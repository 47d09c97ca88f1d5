/*
 * Drives the correction screen the app opens when the server refuses a saved account. signedIn
 * saves a wrong password, so the start lands on EditRegActivity with a toast and both fields
 * already filled. An empty password only toasts. A corrected one replaces the saved account and
 * opens the player with the full list.
 */
package com.draterio.tv.box;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditRegActivityTest {

    @Test
    public void aRefusedAccountIsShownForCorrectionAndSavedAgain() {
        BoxHost host = PlayerActivityTest.signedIn("demo", "wrong");
        Activity edit = host.top();
        assertEquals(EditRegActivity.class, edit.getClass());
        assertEquals(host.app.getString(R.string.WrongUsernameorPassword), ShadowToast.getTextOfLatestToast());
        EditText password = edit.findViewById(R.id.edit_password);
        assertEquals("demo", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("wrong", password.getText().toString());

        password.setText("");
        edit.findViewById(R.id.btn_sign).performClick();
        assertEquals("please enter password", ShadowToast.getTextOfLatestToast());

        password.setText("demo123");
        edit.findViewById(R.id.btn_sign).performClick();
        // The click only queues the work. settle runs the download and the start of the player
        // before the checks.
        assertEquals(PlayerActivity.class, host.settle().getClass());
        assertEquals("demo123", ((UserModel) BoxApp.preference.get("user")).getPassword());
        assertEquals(13, ((PlayerActivity) host.top()).films.size());
    }
}

/*
 * Checks the sign-in screen the app opens when no account is saved. signIn fills both fields,
 * clicks the button and settles, so any activity started by the click is already on top when it
 * returns.
 */
package com.draterio.tv.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final BoxHost host = new BoxHost();

    private Activity signIn(String username, String password) {
        Activity login = host.top();
        ((EditText) login.findViewById(R.id.user_name)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign).performClick();
        return host.settle();
    }

    @Test
    public void anEmptyFieldShowsItsToastAndSavesNothing() {
        host.start();
        // Only the username is empty here, and it alone produces this toast.
        signIn("", "demo123");
        assertEquals("please enter username", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, signIn("demo", "").getClass());
        assertEquals("please enter password", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored an account.
        assertNull(BoxApp.preference.get("user"));
    }

    @Test
    public void signInAsksForStorageSavesTheAccountAndOpensThePlayer() {
        // The permission request's intent has no component, so the host does not open it and the
        // login screen stays on top.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.start()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PlayerActivity.class, signIn("demo", "demo123").getClass());
        // Reads the account back through a fresh BoxPreference on app_info, which proves it went
        // into the stored preferences.
        UserModel saved = (UserModel) new BoxPreference(host.app, "app_info").get("user");
        assertEquals("demo", saved.getUsername());
        assertEquals("demo123", saved.getPassword());
    }
}

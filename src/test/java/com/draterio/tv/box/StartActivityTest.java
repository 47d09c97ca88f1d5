/*
 * Checks which screen the launcher activity opens: login with no account saved, and the player
 * once one is. The second host runs on the same application, so its start reads the account just
 * saved.
 */
package com.draterio.tv.box;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void opensLoginWithoutAccountAndPlayerWithOne() {
        BoxHost host = new BoxHost();
        assertEquals(LoginActivity.class, host.start().getClass());

        BoxApp.preference.put("user", new UserModel("demo", "demo123"));
        assertEquals(PlayerActivity.class, new BoxHost().start().getClass());
    }
}

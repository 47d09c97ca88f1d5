/*
 * An immutable username and password pair. Being Serializable is what lets BoxPreference store it,
 * and the tests save it under the key user.
 */
package com.draterio.tv.box;

import java.io.Serializable;

/*************************************************
 *  The IPTV account, saved through BoxPreference
 */
public class UserModel implements Serializable {

    private final String username;
    private final String password;

    public UserModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

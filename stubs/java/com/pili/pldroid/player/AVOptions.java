// Stand-in for the PLDroid player's options, which no registry here serves: the stand-in player plays
// nothing, so it has no use for them.
package com.pili.pldroid.player;

public class AVOptions {

    /**
     * Stores nothing, unlike the real options.
     */
    public void setInteger(String name, int value) {
    }
}

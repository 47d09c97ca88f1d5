/*
 * Holds one playlist entry as plain mutable fields: its number, its title, a short letter form in
 * alpha, and the stream URL. The tests expect ids to count from 1 and alpha to be the capital
 * first letter of the title.
 */
package com.draterio.tv.box;

/*************************************************
 *  One channel of the M3U list
 */
public class MenuModel {

    private int id;
    private String title;
    private String alpha;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

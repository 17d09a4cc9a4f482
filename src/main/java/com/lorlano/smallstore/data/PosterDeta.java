/*
 * Read-only poster record of an int id, a url and a title; an unset id reads 0 and the strings
 * null.
 */
package com.lorlano.smallstore.data;

public class PosterDeta {
    private int id;
    private String url;
    private String title;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

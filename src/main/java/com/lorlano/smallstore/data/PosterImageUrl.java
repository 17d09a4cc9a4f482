/*
 * Holds one string, data, readable through its getter; no setter exists.
 */
package com.lorlano.smallstore.data;

public class PosterImageUrl {
    private String data;

    public String getData() {
        return data;
    }
}

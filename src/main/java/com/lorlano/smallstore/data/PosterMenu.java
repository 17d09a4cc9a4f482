/*
 * Menu entry whose id and name are fixed once loaded, while isCheck is an int that callers can
 * change through setIsCheck.
 */
package com.lorlano.smallstore.data;

public class PosterMenu {
    private int id;
    private String name;
    private int isCheck;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
}

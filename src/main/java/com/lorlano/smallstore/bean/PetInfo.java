/*
 * Serializable pet record with a name, an int sex code, a birthday string and an avatar, readable
 * through getters only.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class PetInfo implements Serializable {
    private String name;
    private int sex;
    private String birthday;
    private String avatar;

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }
}

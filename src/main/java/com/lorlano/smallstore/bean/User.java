/*
 * Mutable holder for one user: uid, level, friendship, role and memlv as ints, plus nickname and
 * avatar strings. Each setter stores its value as given with no checks, and unset ints read 0
 * while strings read null.
 */
package com.lorlano.smallstore.bean;

public class User {
    private int uid;
    private String nickname;
    private String avatar;
    private int level;
    private int friendship;
    private int role;
    private int memlv;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    /**
     * role and memlv can be written here, but this class offers no getter for either, so reading
     * them back needs reflection.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public void setMemlv(int memlv) {
        this.memlv = memlv;
    }
}

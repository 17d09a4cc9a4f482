/*
 * Read-only record of one profit entry: an amount, the related friend, a created time string,
 * remarks and a type code. There are no setters or constructor, so each field keeps its default (0
 * or null) unless filled by direct field access.
 */
package com.lorlano.smallstore.bean;

public class AssertListResult {
    private float profit;
    private Friend friend;
    private String created;
    private String remarks;
    private int type;

    public float getProfit() {
        return profit;
    }

    public Friend getFriend() {
        return friend;
    }

    public String getCreated() {
        return created;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getType() {
        return type;
    }

    /**
     * Friend record with avatar, nickname, uid and int codes for friendship, level and role. It is
     * static, so it can exist without an outer AssertListResult.
     */
    public static class Friend {
        private String avatar;
        private int friendship;
        private int level;
        private String nickname;
        private int role;
        private int uid;

        public String getAvatar() {
            return avatar;
        }

        public int getFriendship() {
            return friendship;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRole() {
            return role;
        }

        public int getUid() {
            return uid;
        }
    }
}

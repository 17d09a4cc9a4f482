/*
 * Wraps a list of people entries for a prize, each with a string id, a level, a nickname, an
 * avatar address and an integer state, all read-only.
 */
package com.lorlano.smallstore.data.prize;

import java.util.List;

public class CXPrizePeopleListResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A String here, unlike the int ids of the other prize types.
         */
        private String id;
        private int level;
        private String nickname;
        private String avatar;
        private int state;

        public String getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getState() {
            return state;
        }
    }
}

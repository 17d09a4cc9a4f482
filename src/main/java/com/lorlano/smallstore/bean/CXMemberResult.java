/*
 * Reply wrapper holding a list of members, each with uid, avatar, nickname, mobile and profit,
 * read through getters only.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;
import java.util.List;

public class CXMemberResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Only the item class is Serializable, so a single member can be put in a Bundle but the
     * wrapper cannot.
     */
    public static class DataBean implements Serializable {
        private int uid;
        private String avatar;
        private String nickname;
        private String mobile;
        private float profit;

        public int getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public float getProfit() {
            return profit;
        }
    }
}

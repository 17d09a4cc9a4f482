/*
 * Wraps one DataBean with a user's avatar, nickname and mobile strings, a float profit, an int
 * memlv and a nested InfoBean. Every field is getter-only, and getData or getInfo return null when
 * that part is missing.
 */
package com.lorlano.smallstore.data;

public class LoadUserInfoResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;
        private String nickname;
        private String mobile;
        private float profit;
        private int memlv;
        private InfoBean info;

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

        public int getMemlv() {
            return memlv;
        }

        public InfoBean getInfo() {
            return info;
        }

        /**
         * InfoBean has its own profit, separate from DataBean's profit; the two are read through
         * different getters and nothing here keeps them equal. couponTotal reads 0 when absent.
         */
        public static class InfoBean {
            private float profit;
            private float chonglebao;
            private int couponTotal;

            public float getProfit() {
                return profit;
            }

            public float getChonglebao() {
                return chonglebao;
            }

            public int getCouponTotal() {
                return couponTotal;
            }
        }
    }
}

/*
 * Wraps one prize event: a title, a number, start and end times kept as plain strings, and a list
 * of prizes, each with its own id, title, number, level and image address. Every field is
 * read-only from outside, and the times are not parsed here, so callers parse started and ended
 * themselves.
 */
package com.lorlano.smallstore.data.prize;

import java.util.List;

public class CXPrizeDetailsResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private int number;
        private String started;
        private String ended;
        private List<PrizesBean> prizes;

        public String getTitle() {
            return title;
        }

        public int getNumber() {
            return number;
        }

        public String getStarted() {
            return started;
        }

        public String getEnded() {
            return ended;
        }

        public List<PrizesBean> getPrizes() {
            return prizes;
        }

        /**
         * One prize entry, identified by pid rather than id.
         */
        public static class PrizesBean {
            private int pid;
            private String title;
            private int number;
            private int level;
            private String imgurl;

            public int getPid() {
                return pid;
            }

            public String getTitle() {
                return title;
            }

            public int getNumber() {
                return number;
            }

            public int getLevel() {
                return level;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}

/*
 * Wraps one DataBean with two int counts, number and member, both getter-only and 0 when absent;
 * getData returns null if data is missing.
 */
package com.lorlano.smallstore.data;

public class ShopListData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int number;
        private int member;

        public int getNumber() {
            return number;
        }

        public int getMember() {
            return member;
        }
    }
}

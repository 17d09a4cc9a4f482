/*
 * Wraps a list of DataBean entries, each with an int state, a created string and a float profit.
 * getData hands back the stored list itself, so it is null when absent and caller edits change it.
 */
package com.lorlano.smallstore.bean.analyze;

import java.io.Serializable;
import java.util.List;

public class CXWalletCashInfoResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Only the entry implements Serializable; the outer wrapper does not, so the wrapper itself
     * cannot be Java-serialized.
     */
    public static class DataBean implements Serializable {
        private int state;
        private String created;
        private float profit;

        public int getState() {
            return state;
        }

        public String getCreated() {
            return created;
        }

        public float getProfit() {
            return profit;
        }
    }
}

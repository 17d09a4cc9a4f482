/*
 * Wraps one DataBean with a float income; getData returns null when data is missing, and an unset
 * income reads 0.0f.
 */
package com.lorlano.smallstore.bean.analyze;

public class CXAnalyzeOrderData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private float income;

        public float getIncome() {
            return income;
        }
    }
}

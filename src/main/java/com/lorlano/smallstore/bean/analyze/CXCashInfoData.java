/*
 * Wraps one DataBean holding four float profit figures, a lastcheck string and the bank-account
 * strings name, bank, branch and number, the same names BankInfo uses. Every field is getter-only,
 * so values arrive only through reflection, and moving them into a BankInfo means copying each
 * field by hand.
 */
package com.lorlano.smallstore.bean.analyze;

public class CXCashInfoData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Absent numbers read 0.0f and absent strings null; lastcheck is kept as a raw string with no
     * date parsing.
     */
    public static class DataBean {
        private float profit;
        private float tuikeProfit;
        private float taxProfit;
        private float checkProfit;
        private String lastcheck;
        private String name;
        private String bank;
        private String branch;
        private String number;

        public float getProfit() {
            return profit;
        }

        public float getTuikeProfit() {
            return tuikeProfit;
        }

        public float getTaxProfit() {
            return taxProfit;
        }

        public float getCheckProfit() {
            return checkProfit;
        }

        public String getLastcheck() {
            return lastcheck;
        }

        public String getName() {
            return name;
        }

        public String getBank() {
            return bank;
        }

        public String getBranch() {
            return branch;
        }

        public String getNumber() {
            return number;
        }
    }
}

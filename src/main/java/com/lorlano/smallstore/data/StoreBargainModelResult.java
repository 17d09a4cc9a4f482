/*
 * Wraps a list of DataBean entries with productid, title, imgsmall, a total count, a price and a
 * marketprice, all getter-only. The outer list is returned by reference and is null when absent.
 */
package com.lorlano.smallstore.data;

import java.io.Serializable;
import java.util.List;

public class StoreBargainModelResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Holds only primitives and strings, so each entry serializes with no further requirement on
     * its fields.
     */
    public static class DataBean implements Serializable {
        private int productid;
        private String title;
        private String imgsmall;
        private int total;
        private float price;
        private float marketprice;

        public int getProductid() {
            return productid;
        }

        public String getTitle() {
            return title;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public int getTotal() {
            return total;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketprice() {
            return marketprice;
        }
    }
}

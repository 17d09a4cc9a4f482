/*
 * Wraps a list of DataBean entries, each with an id, productid, title, imgindex and imgsmall
 * strings, three price floats, number and total counts, starttime and endtime strings, intro and
 * share texts, an OpenShareBean and a switchType. Every field except switchType is getter-only,
 * and the outer list is returned by reference.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.io.Serializable;
import java.util.List;

public class StoreBargainListResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so a non-null openShare must also be serializable at run time for an entry to
     * be written.
     */
    public static class DataBean implements Serializable {
        private int id;
        private int productid;
        private String title;
        private String imgindex;
        private String imgsmall;
        private float price;
        /**
         * originalprice and originprice are two distinct fields with distinct getters; a value
         * delivered under one name leaves the other at 0.0f, so callers must read the one that was
         * filled.
         */
        private float originalprice;
        private float originprice;
        /**
         * number and total are separate ints, and no relation between them is enforced here.
         */
        private int number;
        private int total;
        private String starttime;
        private String endtime;
        private String intro;
        private String shareintro;
        private String shareurl;
        private OpenShareBean openShare;
        private int switchType;

        public int getId() {
            return id;
        }

        public int getProductid() {
            return productid;
        }

        public String getTitle() {
            return title;
        }

        public String getImgindex() {
            return imgindex;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public float getPrice() {
            return price;
        }

        public float getOriginalprice() {
            return originalprice;
        }

        public float getOriginprice() {
            return originprice;
        }

        public int getNumber() {
            return number;
        }

        public int getTotal() {
            return total;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getIntro() {
            return intro;
        }

        public String getShareintro() {
            return shareintro;
        }

        public String getShareurl() {
            return shareurl;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public int getSwitchType() {
            return switchType;
        }

        /**
         * Sets the only mutable field; all other data stays as loaded.
         */
        public void setSwitchType(int switchType) {
            this.switchType = switchType;
        }
    }
}

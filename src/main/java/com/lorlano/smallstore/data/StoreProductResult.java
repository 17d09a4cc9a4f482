/*
 * Holds a list of product records read through getData, each a DataBean with an id, text fields,
 * image, share and detail addresses, a price and a market price, integer count, discount and type
 * values, share settings and a list of model entries. Nothing in the class assigns its fields
 * except setSwitchType, so values must be written into the private fields from outside its
 * methods, and switchType is the one value a caller can change afterwards.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.io.Serializable;
import java.util.List;

public class StoreProductResult {
    private List<DataBean> data;

    /**
     * Returns the stored list itself, not a copy, and null if the field was never filled.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable so one item can be passed on as a single object; that only succeeds if
     * OpenShareBean and the model entries it holds are serializable too.
     */
    public static class DataBean implements Serializable {
        private int productid;
        private String title;
        private String product;
        private String detail;
        private String imgsmall;
        private String imgurl;
        private float price;
        private float marketprice;
        private int count;
        private String createdtime;
        private int discount;
        private int type;
        private String shareurl;
        private String detailurl;
        private String detailurl2;
        private OpenShareBean openShare;
        /**
         * Entries reuse the nested model type of StoreModelListDate rather than a type of their
         * own.
         */
        private List<StoreModelListDate.DataBean.ModelsBean> models;
        private int switchType;

        public int getProductid() {
            return productid;
        }

        public String getTitle() {
            return title;
        }

        public String getProduct() {
            return product;
        }

        public String getDetail() {
            return detail;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public String getImgurl() {
            return imgurl;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketprice() {
            return marketprice;
        }

        public int getCount() {
            return count;
        }

        public String getCreatedtime() {
            return createdtime;
        }

        public int getDiscount() {
            return discount;
        }

        public int getType() {
            return type;
        }

        public String getShareurl() {
            return shareurl;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public String getDetailurl2() {
            return detailurl2;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public List<StoreModelListDate.DataBean.ModelsBean> getModels() {
            return models;
        }

        public int getSwitchType() {
            return switchType;
        }

        public void setSwitchType(int switchType) {
            this.switchType = switchType;
        }
    }
}

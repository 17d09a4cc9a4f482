/*
 * Declares only the nested record types for a bargain list; the outer class holds no data of its
 * own. DataBean describes one bargain item with its ids, title, small image, current and original
 * price, text, share address and text, two counts and an optional RecordBean holding an end time
 * string. Unlike the read-only result types, most fields have setters, so an item can be built or
 * changed in code as well as read.
 */
package com.lorlano.smallstore.data.bargain;

import java.io.Serializable;

public class BargainListData {

    /**
     * Serializable together with RecordBean, so an item and its record can travel as one object,
     * for example as an extra in an Intent.
     */
    public static class DataBean implements Serializable {
        private int id;
        private int productid;
        private String title;
        private String imgsmall;
        private float price;
        private float originalprice;
        private String intro;
        private String shareurl;
        private String shareintro;
        private int number;
        private int total;
        private RecordBean record;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProductid(int productid) {
            this.productid = productid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public void setImgsmall(String imgsmall) {
            this.imgsmall = imgsmall;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getOriginalprice() {
            return originalprice;
        }

        public void setOriginalprice(float originalprice) {
            this.originalprice = originalprice;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public String getShareintro() {
            return shareintro;
        }

        public void setShareintro(String shareintro) {
            this.shareintro = shareintro;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Null when no record was filled in; check before reading the end time.
         */
        public RecordBean getRecord() {
            return record;
        }

        public static class RecordBean implements Serializable {
            private String endtime;

            public String getEndtime() {
                return endtime;
            }
        }
    }
}

/*
 * Wraps a list of DataBean entries, each an editable item with gpid and productid, title, price
 * and originalprice, number, type, imgindex, a time string, text fields and a list of ModelsBean
 * variants. ModelsBean holds each variant's id, pid, title, price, marketprice, stock, imgurl and
 * a checked flag. Both nested classes are static and Serializable, and StoreAddGroupResult reuses
 * ModelsBean for its own models list, so changes to that type affect both.
 */
package com.lorlano.smallstore.data;

import java.io.Serializable;
import java.util.List;

public class StoreModelListDate {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, and the models list is written with the entry, so its run-time class must be
     * serializable too; shareIntro has only a getter, while detailurl, intro and showimg have only
     * setters.
     */
    public static class DataBean implements Serializable {
        private int gpid;
        private int productid;
        private String title;
        private float price;
        private float originalprice;
        private int number;
        private int type;
        private String imgindex;
        /**
         * currenttime is an unparsed string and reads null when absent.
         */
        private String currenttime;
        private String shareIntro;
        private String detailurl;
        private String intro;
        private String showimg;
        /**
         * getModels and setModels pass the list reference straight through, so the entry and any
         * caller work on one shared list.
         */
        private List<ModelsBean> models;

        public int getGpid() {
            return gpid;
        }

        public void setGpid(int gpid) {
            this.gpid = gpid;
        }

        public int getProductid() {
            return productid;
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

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImgindex() {
            return imgindex;
        }

        public void setImgindex(String imgindex) {
            this.imgindex = imgindex;
        }

        public String getCurrenttime() {
            return currenttime;
        }

        public void setCurrenttime(String currenttime) {
            this.currenttime = currenttime;
        }

        public String getShareIntro() {
            return shareIntro;
        }

        /**
         * detailurl, intro and showimg have setters but no getters in this class, so values stored
         * through them can be read back only by reflection or serialization.
         */
        public void setDetailurl(String detailurl) {
            this.detailurl = detailurl;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setShowimg(String showimg) {
            this.showimg = showimg;
        }

        public List<ModelsBean> getModels() {
            return models;
        }

        public void setModels(List<ModelsBean> models) {
            this.models = models;
        }

        /**
         * One variant; setters store any value as given with no checks on stock or prices, so
         * setStock(-1) keeps -1.
         */
        public static class ModelsBean implements Serializable {
            private int id;
            private int pid;
            private String title;
            private float price;
            private float marketprice;
            private int stock;
            private String imgurl;
            /**
             * checked defaults to false until setChecked is called.
             */
            private boolean checked;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * pid and checked can be set but have no getter in this class.
             */
            public void setPid(int pid) {
                this.pid = pid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public float getPrice() {
                return price;
            }

            public void setPrice(float price) {
                this.price = price;
            }

            public float getMarketprice() {
                return marketprice;
            }

            public void setMarketprice(float marketprice) {
                this.marketprice = marketprice;
            }

            public int getStock() {
                return stock;
            }

            public void setStock(int stock) {
                this.stock = stock;
            }

            public String getImgurl() {
                return imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}

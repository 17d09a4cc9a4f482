/*
 * Product detail reply. data holds an image url list, detail urls, name, id, type, unit, counts, a
 * base price with market, member and four tiered prices, a mini-program share target, a video and
 * a list of models. Each model carries its own title, price and count, so model-specific prices
 * can be shown beside the product's own. sumNum and countId are the only fields with setters,
 * letting the caller adjust them after the reply is read. Unlike GoodListData, none of these
 * classes is Serializable.
 */
package com.lorlano.smallstore.bean;

import java.util.List;

public class GoodsDetailsData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> imgurls;
        private String imgsmall;
        private String detailurl;
        private String detailurl2;
        private String imgurl;
        private String product;
        private int productid;
        private int type;
        private String unit;
        private int count;
        private int sumNum;
        /**
         * Has a setter but no getter, so a value written here cannot be read back through this
         * class.
         */
        private int countId;
        private float price;
        private float marketprice;
        private float memberprice;
        private float price1;
        private float price2;
        private float price3;
        private float price4;
        private OpenShareBean openShare;
        /**
         * Like the other object fields, video is null unless set, so reaching its url through
         * getVideo needs a null check first.
         */
        private VideoBean video;
        private List<ModelsBean> models;

        public List<String> getImgurls() {
            return imgurls;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public String getDetailurl2() {
            return detailurl2;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getProduct() {
            return product;
        }

        public int getProductid() {
            return productid;
        }

        public int getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        public int getCount() {
            return count;
        }

        public int getSumNum() {
            return sumNum;
        }

        public void setSumNum(int sumNum) {
            this.sumNum = sumNum;
        }

        public void setCountId(int countId) {
            this.countId = countId;
        }

        public float getPrice() {
            return price;
        }

        public float getMarketprice() {
            return marketprice;
        }

        public float getMemberprice() {
            return memberprice;
        }

        public float getPrice1() {
            return price1;
        }

        public float getPrice2() {
            return price2;
        }

        public float getPrice3() {
            return price3;
        }

        public float getPrice4() {
            return price4;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public VideoBean getVideo() {
            return video;
        }

        public List<ModelsBean> getModels() {
            return models;
        }

        /**
         * One purchasable variant with its own title, float price and count.
         */
        public static class ModelsBean {
            private String title;
            private float price;
            private int count;

            public String getTitle() {
                return title;
            }

            public float getPrice() {
                return price;
            }

            public int getCount() {
                return count;
            }
        }

        /**
         * Wraps a single video url string.
         */
        public static class VideoBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}

/*
 * Read-only detail of one product wrapped in a single DataBean: title, a list of imgurls, price,
 * marketprice and memberprice, three rate floats, stock, unit, discount, detail text, a list of
 * menu ids and a list of models. Each ModelsBean repeats the product-level price, rate, stock and
 * image fields for one variant, so product and variant values come from different getters and
 * nothing here reconciles them.
 */
package com.lorlano.smallstore.data;

import java.util.List;

public class StoreProductDetailsResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private List<String> imgurls;
        private float price;
        private float marketprice;
        private float memberprice;
        /**
         * retailrate, retailrate1 and chonglebaorate are raw floats with no scaling or rounding
         * applied here, so callers must know their unit before combining them with a price.
         */
        private float retailrate;
        private float retailrate1;
        private float chonglebaorate;
        private int stock;
        private String unit;
        /**
         * discount is an int, unlike the float rates, so it cannot hold fractional values.
         */
        private int discount;
        private String detail;
        private List<MenusBean> menus;
        /**
         * menus and models read null when absent rather than empty lists, so iteration needs a
         * null check.
         */
        private List<ModelsBean> models;

        public String getTitle() {
            return title;
        }

        public List<String> getImgurls() {
            return imgurls;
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

        public float getRetailrate() {
            return retailrate;
        }

        public float getRetailrate1() {
            return retailrate1;
        }

        public float getChonglebaorate() {
            return chonglebaorate;
        }

        public int getStock() {
            return stock;
        }

        public String getUnit() {
            return unit;
        }

        public int getDiscount() {
            return discount;
        }

        public String getDetail() {
            return detail;
        }

        public List<MenusBean> getMenus() {
            return menus;
        }

        public List<ModelsBean> getModels() {
            return models;
        }

        public static class MenusBean {
            private int id;

            public int getId() {
                return id;
            }
        }

        /**
         * A variant holds a single imgurl string, whereas the product holds a list of imgurls.
         */
        public static class ModelsBean {
            private int id;
            private String title;
            private float price;
            private float marketprice;
            private float memberprice;
            private float retailrate;
            private float retailrate1;
            private float chonglebaorate;
            private int stock;
            private String imgurl;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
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

            public float getRetailrate() {
                return retailrate;
            }

            public float getRetailrate1() {
                return retailrate1;
            }

            public float getChonglebaorate() {
                return chonglebaorate;
            }

            public int getStock() {
                return stock;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}

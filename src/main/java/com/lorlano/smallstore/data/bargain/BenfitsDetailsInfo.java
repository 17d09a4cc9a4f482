/*
 * Wraps one benefit detail: DataBean gives the title, new and original price, an index image,
 * share text and address, and a ProductBean with an image address list, a small image, the second
 * detail address and share settings. Only getters exist and each returns the stored reference, so
 * lists come back uncopied and a nested object is null when absent from the data.
 */
package com.lorlano.smallstore.data.bargain;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.util.List;

public class BenfitsDetailsInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private float newprice;
        private float originalprice;
        private String imgindex;
        private String shareintro;
        private String shareurl;
        private ProductBean product;

        public String getTitle() {
            return title;
        }

        public float getNewprice() {
            return newprice;
        }

        public float getOriginalprice() {
            return originalprice;
        }

        public String getImgindex() {
            return imgindex;
        }

        public String getShareintro() {
            return shareintro;
        }

        public String getShareurl() {
            return shareurl;
        }

        public ProductBean getProduct() {
            return product;
        }

        /**
         * Product part of the detail, reached through getProduct, which returns null when no
         * product was filled in.
         */
        public static class ProductBean {
            private List<String> imgurls;
            private String imgsmall;
            private String detailurl2;
            private OpenShareBean openShare;

            public List<String> getImgurls() {
                return imgurls;
            }

            public String getImgsmall() {
                return imgsmall;
            }

            public String getDetailurl2() {
                return detailurl2;
            }

            public OpenShareBean getOpenShare() {
                return openShare;
            }
        }
    }
}

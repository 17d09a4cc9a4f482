/*
 * Wraps a list of DataBean entries, each with ids, title, current and original price, a count,
 * type, images, time strings, share data, detail and intro text, a joined flag, a list of models
 * and a switchType. Most fields have setters, so entries can be built or edited in code, but
 * price, originalprice, shareIntro, shareUrl, openShare and joined are getter-only. DataBean has
 * every field of StoreModelListDate.DataBean with the same types, plus starttime, endtime,
 * shareUrl, openShare, joined and switchType.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.io.Serializable;
import java.util.List;

public class StoreAddGroupResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so the List and OpenShareBean held here are written along with it and must be
     * serializable at run time; ModelsBean already implements Serializable.
     */
    public static class DataBean implements Serializable {
        private int gpid;
        private int productid;
        private String title;
        /**
         * price and originalprice have no setters here, unlike StoreModelListDate.DataBean, so
         * copying from that class cannot set them through this API.
         */
        private float price;
        private float originalprice;
        private int number;
        private int type;
        private String imgindex;
        private String showimg;
        /**
         * currenttime, starttime and endtime are unparsed strings; any time comparison is left to
         * callers.
         */
        private String currenttime;
        private String starttime;
        private String endtime;
        private String shareIntro;
        private String shareUrl;
        private OpenShareBean openShare;
        private String detailurl;
        private String intro;
        /**
         * joined is a read-only int and reads 0 when absent.
         */
        private int joined;
        /**
         * Reuses StoreModelListDate.DataBean.ModelsBean, so a models list taken from a
         * StoreModelListDate entry fits this field without conversion.
         */
        private List<StoreModelListDate.DataBean.ModelsBean> models;
        /**
         * switchType has a setter and starts at 0.
         */
        private int switchType;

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

        public float getOriginalprice() {
            return originalprice;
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

        public String getShowimg() {
            return showimg;
        }

        public void setShowimg(String showimg) {
            this.showimg = showimg;
        }

        public String getCurrenttime() {
            return currenttime;
        }

        public void setCurrenttime(String currenttime) {
            this.currenttime = currenttime;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getShareIntro() {
            return shareIntro;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public void setDetailurl(String detailurl) {
            this.detailurl = detailurl;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getJoined() {
            return joined;
        }

        public List<StoreModelListDate.DataBean.ModelsBean> getModels() {
            return models;
        }

        /**
         * Stores the given list reference without copying, so a list passed in from a
         * StoreModelListDate entry is then shared, and edits through either holder show in both.
         */
        public void setModels(List<StoreModelListDate.DataBean.ModelsBean> models) {
            this.models = models;
        }

        public int getSwitchType() {
            return switchType;
        }

        public void setSwitchType(int switchType) {
            this.switchType = switchType;
        }
    }
}

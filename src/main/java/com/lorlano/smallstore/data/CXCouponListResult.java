/*
 * Wraps the list of DataBean coupon entries; each carries an id string, an int type, facevalue and
 * rate floats, target, starttime and endtime strings, a number count, share texts and an
 * OpenShareBean. Apart from switchType, every field is getter-only and can be filled only through
 * reflection or deserialization.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.io.Serializable;
import java.util.List;

public class CXCouponListResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Entries are Serializable but the wrapper is not, so only entries, or lists of them, can go
     * through Java serialization, and a non-null openShare must itself be serializable at run time
     * for that to succeed.
     */
    public static class DataBean implements Serializable {
        private String id;
        private int type;
        /**
         * facevalue and rate are both stored for every entry; which one applies for a given type
         * is not decided in this class.
         */
        private float facevalue;
        private float rate;
        private String target;
        private String starttime;
        private String endtime;
        private int number;
        private String sharetitle;
        private String shareintro;
        private String shareurl;
        private OpenShareBean openShare;
        /**
         * switchType is the one mutable field, so it can change after loading without touching the
         * coupon's own data; it starts at 0.
         */
        private int switchType;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public float getFacevalue() {
            return facevalue;
        }

        public float getRate() {
            return rate;
        }

        public String getTarget() {
            return target;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public int getNumber() {
            return number;
        }

        public String getSharetitle() {
            return sharetitle;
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

        public void setSwitchType(int switchType) {
            this.switchType = switchType;
        }
    }
}

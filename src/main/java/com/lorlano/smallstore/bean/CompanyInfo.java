/*
 * Store profile reply. Its data object carries the store name, logo, banner, QR images, share url
 * and mini-program target, plus string coordinates, address, telephone, opening-time text and a
 * checked code. Both the wrapper and DataBean are Serializable, which lets the Serializable
 * Profile embed a CompanyInfo. Only name, address, telephone, opentime and introduction have
 * setters, so only those can be edited locally; the rest are read-only.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int checked;
        private String payqr;
        private String shareqr;
        private String introduction;
        private String name;
        private String logo;
        /**
         * Held as a long, the same type as Profile's uid.
         */
        private long uid;
        private String shareurl;
        /**
         * Java serialization needs every non-transient field to be Serializable. OpenShareBean
         * must therefore stay Serializable, or writing a DataBean throws NotSerializableException.
         */
        private OpenShareBean openShare;
        /**
         * Coordinates are kept as strings, not numbers, and the field is spelled longtitude, as in
         * Location.
         */
        private String longtitude;
        private String latitude;
        private String address;
        private String telephone;
        private String opentime;
        private String banner;
        private String district;

        public int getChecked() {
            return checked;
        }

        public String getPayqr() {
            return payqr;
        }

        public String getShareqr() {
            return shareqr;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public long getUid() {
            return uid;
        }

        public String getShareurl() {
            return shareurl;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public String getLongtitude() {
            return longtitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public String getBanner() {
            return banner;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }
}

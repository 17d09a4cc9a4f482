/*
 * Wraps a list of prize events for listing, each with an id, title, image address list, a share
 * image, share settings, a number, start and end strings and a switchType. switchType is the only
 * field with a setter, so it is the one value a caller can change on a loaded entry; getters hand
 * back stored references, including the image list, without copying.
 */
package com.lorlano.smallstore.data.prize;

import com.lorlano.smallstore.bean.OpenShareBean;

import java.util.List;

public class CXPrizeListResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private List<String> imgurls;
        private String shareimg;
        private OpenShareBean openShare;
        private int switchType;
        private int number;
        private String started;
        private String ended;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImgurls() {
            return imgurls;
        }

        public String getShareimg() {
            return shareimg;
        }

        public OpenShareBean getOpenShare() {
            return openShare;
        }

        public void setSwitchType(int switchType) {
            this.switchType = switchType;
        }

        public int getNumber() {
            return number;
        }

        public String getStarted() {
            return started;
        }

        public String getEnded() {
            return ended;
        }

        public int getSwitchType() {
            return switchType;
        }
    }
}

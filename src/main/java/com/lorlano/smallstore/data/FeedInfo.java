/*
 * Wraps a list of entries, each a title with a list of imgurls strings; both lists are returned by
 * reference and are null when absent, so callers check before iterating.
 */
package com.lorlano.smallstore.data;

import java.util.List;

public class FeedInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private List<String> imgurls;

        public String getTitle() {
            return title;
        }

        public List<String> getImgurls() {
            return imgurls;
        }
    }
}

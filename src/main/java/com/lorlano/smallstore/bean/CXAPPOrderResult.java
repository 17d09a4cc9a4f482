package com.lorlano.smallstore.bean;

import java.util.List;

public class CXAPPOrderResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String buyid;
        private int uid;

        public String getBuyid() {
            return buyid;
        }

        public int getUid() {
            return uid;
        }
    }
}

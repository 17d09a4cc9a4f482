/*
 * Wraps one DataBean holding version, intro and patch strings and an int type, all getter-only.
 * With no setters, only reflection can fill them, and getData returns null when data was never
 * set.
 */
package com.lorlano.smallstore.bean;

public class UpdataResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String intro;
        private int type;
        private String patch;

        public String getVersion() {
            return version;
        }

        public String getIntro() {
            return intro;
        }

        public int getType() {
            return type;
        }

        public String getPatch() {
            return patch;
        }
    }
}

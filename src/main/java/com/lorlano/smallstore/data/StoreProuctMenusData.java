/*
 * Two-level menu list: each DataBean is a named group whose children carry an id, a name and a
 * checked flag, and checked is the only value with a setter, so selection state is kept on the
 * child objects themselves.
 */
package com.lorlano.smallstore.data;

import java.util.List;

public class StoreProuctMenusData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<ChildrenBean> children;

        public String getName() {
            return name;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public static class ChildrenBean {
            private int id;
            private String name;
            private boolean checked;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * False unless the source data or setChecked sets it.
             */
            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}

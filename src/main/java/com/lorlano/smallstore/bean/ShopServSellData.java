/*
 * Holds a record with an int pid, a ptitle string and an int isCheck, all read-only through
 * getters, plus two nested inner classes for a sell type entry with id, typename, float price,
 * deleted flag and servmodelid.
 */
package com.lorlano.smallstore.bean;

public class ShopServSellData {
    private int pid;
    private String ptitle;
    private int isCheck;

    public int getPid() {
        return pid;
    }

    public String getPtitle() {
        return ptitle;
    }

    public int getIsCheck() {
        return isCheck;
    }

    /**
     * Declared as a non-static inner class, so creating one needs an existing ShopServSellData
     * instance, as in outer.new ShopServSellDataDetail(); it has no members of its own.
     */
    public class ShopServSellDataDetail {

        /**
         * Also non-static, so an instance needs a ShopServSellDataDetail, which in turn needs a
         * ShopServSellData; servmodelid has a getter but no setter.
         */
        public class ServerSellType {
            private int id;
            private String typename;
            private float price;
            private int deleted;
            private int servmodelid;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTypename() {
                return typename;
            }

            public void setTypename(String typename) {
                this.typename = typename;
            }

            public float getPrice() {
                return price;
            }

            public void setPrice(float price) {
                this.price = price;
            }

            public int getDeleted() {
                return deleted;
            }

            public void setDeleted(int deleted) {
                this.deleted = deleted;
            }

            public int getServmodelid() {
                return servmodelid;
            }
        }
    }
}

/*
 * Reply wrapper holding a list of orders. Each order has a buyid, buyer uid, state code, paid
 * amount, purchase time and its line items. The line items reuse the BuyInforsBean type nested in
 * StoreOrderDetailsResult, so this reply and the order-details reply share one item shape.
 */
package com.lorlano.smallstore.bean;

import com.lorlano.smallstore.bean.order.StoreOrderDetailsResult;

import java.util.List;

public class CXAPPOrderResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String buyid;
        private int uid;
        private int state;
        /**
         * The amount is a float, so decimal values are stored approximately.
         */
        private float paycount;
        private String buytime;
        private List<StoreOrderDetailsResult.DataBean.BuyInforsBean> buyInfors;

        public String getBuyid() {
            return buyid;
        }

        public int getUid() {
            return uid;
        }

        public int getState() {
            return state;
        }

        public float getPaycount() {
            return paycount;
        }

        public String getBuytime() {
            return buytime;
        }

        public List<StoreOrderDetailsResult.DataBean.BuyInforsBean> getBuyInfors() {
            return buyInfors;
        }
    }
}

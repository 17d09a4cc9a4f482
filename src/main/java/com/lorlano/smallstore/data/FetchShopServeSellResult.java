/*
 * Holds a list of ShopServSellData entries without extending BaseResult; the private field is null
 * until setData runs.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.ShopServSellData;

import java.util.List;

public class FetchShopServeSellResult {

    public List<ShopServSellData> getData() {
        return data;
    }

    public void setData(List<ShopServSellData> data) {
        this.data = data;
    }

    private List<ShopServSellData> data;
}

/*
 * Holds a single ShopServSellData.ShopServSellDataDetail object rather than a list, does not
 * extend BaseResult, and is null until set.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.ShopServSellData;

public class FetchServeSellTypeResult {

    public ShopServSellData.ShopServSellDataDetail getData() {
        return data;
    }

    public void setData(ShopServSellData.ShopServSellDataDetail data) {
        this.data = data;
    }

    private ShopServSellData.ShopServSellDataDetail data;
}

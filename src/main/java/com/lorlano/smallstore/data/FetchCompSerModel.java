/*
 * Wraps a BaseResult with a list of nested ShopServSellData.ShopServSellDataDetail.ServerSellType
 * items, held in a package-private field that is null until assigned.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.ShopServSellData;

import java.util.List;

public class FetchCompSerModel extends BaseResult {
	List<ShopServSellData.ShopServSellDataDetail.ServerSellType> data;

	public List<ShopServSellData.ShopServSellDataDetail.ServerSellType> getData() {
		return data;
	}

	public void setData(List<ShopServSellData.ShopServSellDataDetail.ServerSellType> data) {
		this.data = data;
	}
}

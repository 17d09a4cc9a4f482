/*
 * Wraps a BaseResult with a private list of Chongxinbuy items, read and replaced only through its
 * accessors.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.Chongxinbuy;

import java.util.List;

public class FetchChongxinbuyResult extends BaseResult{

	public List<Chongxinbuy> getData() {
		return data;
	}

	public void setData(List<Chongxinbuy> data) {
		this.data = data;
	}

	private List<Chongxinbuy> data;
}

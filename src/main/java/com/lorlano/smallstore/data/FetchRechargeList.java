/*
 * Wraps a BaseResult with a private list of RechargeOption entries, read and replaced only through
 * its accessors.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.RechargeOption;

import java.util.List;

public class FetchRechargeList extends BaseResult {
	public List<RechargeOption> getData() {
		return data;
	}

	public void setData(List<RechargeOption> data) {
		this.data = data;
	}

	private List<RechargeOption> data;
}

/*
 * Wraps a BaseResult with a list of CXAnalyzeOrderListData rows, which stays null until setData
 * runs.
 */
package com.lorlano.smallstore.bean.analyze;

import com.lorlano.smallstore.bean.BaseResult;

import java.util.List;

public class CXAnalyzeOrderListResult extends BaseResult {
	public List<CXAnalyzeOrderListData> getData() {
		return data;
	}

	public void setData(List<CXAnalyzeOrderListData> data) {
		this.data = data;
	}

	private List<CXAnalyzeOrderListData> data;
}

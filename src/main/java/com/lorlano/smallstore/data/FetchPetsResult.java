/*
 * Wraps a BaseResult with a private list of PetInfo items, exposed only by its getter and setter.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.PetInfo;

import java.util.List;

public class FetchPetsResult extends BaseResult {

	public List<PetInfo> getData() {
		return data;
	}

	public void setData(List<PetInfo> data) {
		this.data = data;
	}

	private List<PetInfo> data;
}

/*
 * Keeps one lazily built shared holder for a ValidateResult. getValidateInfo never returns null:
 * when nothing is set, or null was set, it builds an empty ValidateResult on that read.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.ValidateResult;

public class CachedData {
	private ValidateResult validateInfo;

	private CachedData() {
	}

	private static CachedData instance;

	public static CachedData getInstance() {
		if (instance == null) {
			instance = new CachedData();
		}
		return instance;
	}

	public ValidateResult getValidateInfo() {

		if (validateInfo == null) {
			validateInfo = new ValidateResult();
		}
		return validateInfo;
	}

	public void setValidateInfo(ValidateResult validateInfo) {
		this.validateInfo = validateInfo;
	}
}

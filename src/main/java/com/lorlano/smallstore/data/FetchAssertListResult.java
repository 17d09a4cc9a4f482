/*
 * Wraps a BaseResult with a list of AssertListResult items; the field is package-private, so this
 * package can also reach it directly.
 */
package com.lorlano.smallstore.data;

import com.lorlano.smallstore.bean.AssertListResult;
import com.lorlano.smallstore.bean.BaseResult;

import java.util.List;

public class FetchAssertListResult extends BaseResult {

    public List<AssertListResult> getData() {
        return data;
    }

    public void setData(List<AssertListResult> data) {
        this.data = data;
    }

    List<AssertListResult>data;


}

/*
 * Holds only a list of PosterDeta items and does not extend BaseResult.
 */
package com.lorlano.smallstore.data;

import java.util.List;

public class FetchPosterListResult {
    List<PosterDeta> data;

    public List<PosterDeta> getData() {
        return data;
    }

    public void setData(List<PosterDeta> data) {
        this.data = data;
    }
}

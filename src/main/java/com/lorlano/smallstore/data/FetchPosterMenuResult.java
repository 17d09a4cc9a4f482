/*
 * Holds only a list of PosterMenu items, with no BaseResult parent or other fields.
 */
package com.lorlano.smallstore.data;

import java.util.List;

public class FetchPosterMenuResult {
    List<PosterMenu> data;

    public List<PosterMenu> getData() {
        return data;
    }

    public void setData(List<PosterMenu> data) {
        this.data = data;
    }
}

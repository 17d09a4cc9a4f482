package com.lorlano.smallstore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar ImageView under the name some rows use.
 */
public class RoundViewImage extends RoundImageView {

    public RoundViewImage(Context context) {
        super(context);
    }

    public RoundViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

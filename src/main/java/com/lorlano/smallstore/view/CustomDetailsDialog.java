package com.lorlano.smallstore.view;

import android.app.Dialog;
import android.content.Context;

import com.lorlano.smallstore.R;

/**
 * The bottom sheet for choosing a product's model and quantity; the caller finds its views and
 * sizes its window.
 */
public class CustomDetailsDialog extends Dialog {

    public CustomDetailsDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_custom_details);
    }
}

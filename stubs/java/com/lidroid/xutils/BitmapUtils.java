// Stand-in for xUtils 2's BitmapUtils: display(...) hands the image load on to Glide, as a bitmap
// (callers read the shown image back as a BitmapDrawable).
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).asBitmap().into(container);
    }
}

/*
 * Mutable entry for product detail content: an int type, edit text, an image string and a Bitmap.
 * The Bitmap is held by reference, so its pixel memory stays reachable as long as this object is.
 */
package com.lorlano.smallstore.bean;

import android.graphics.Bitmap;

public class ProuctDetailsInfo {
    private int type;
    private String editData;
    private String imageData;
    private Bitmap bitmap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEditData() {
        return editData;
    }

    public void setEditData(String editData) {
        this.editData = editData;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

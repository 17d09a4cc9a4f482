/*
 * Shrinks and uprights a photo file: a power-of-two subsample during decoding keeps memory low,
 * then one matrix applies the exact scale and the EXIF rotation from readPictureDegree before the
 * result is saved as JPEG at quality 80.
 */
package com.lorlano.smallstore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 压缩图片: reads srcPath, turns it upright by its EXIF orientation, scales it so that its
     * longer side is at most 1280 px and writes it to destPath as JPEG.
     */
    public static void compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Example: 4000 px gives 4000/2 = 2000 ≥ 1280, so sample becomes 2; 4000/4 = 1000 stops
        // the loop, decoding about 2000 px. An unreadable file reports -1 sizes, leaving sample at
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // A failed decode returns before any output file is created.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            // Example: a 2000 px long side gives 0.64, landing at 1280.
            float scale = (float) MAX_SIDE / longSide;
            matrix.postScale(scale, scale);
        }
        int degree = readPictureDegree(srcPath);
        if (degree != 0) {
            // Appended after the scale, so the longer side stays 1280 after turning.
            matrix.postRotate(degree);
        }
        Bitmap result = bitmap;
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both bitmaps are freed even after a write failure; the copy only when one was made.
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
    }

    private static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped or transposed orientations fall to the default and are not rotated; a
            // missing tag or unreadable EXIF also yields 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

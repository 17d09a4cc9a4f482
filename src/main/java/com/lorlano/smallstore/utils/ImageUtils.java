package com.lorlano.smallstore.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlano.smallstore.Consts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picking, taking and cropping pictures go to the gallery, camera and crop apps; the results come
 * back to the caller's onActivityResult with the request codes below.
 */
public class ImageUtils {

    private static final int REQUEST_CODE_ALBUM = 510;
    private static final int REQUEST_CODE_CAMERA = 520;
    private static final int SHARE_IMAGE_MAX = 128 * 1024;

    /**
     * content:// uri of a file for the camera and crop apps (FileProvider "<package>.fileprovider").
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 从相册选图, result Consts.REQUEST_CODE_PICK_IMAGE
     */
    public static void pickImage(Activity activity) {
        activity.startActivityForResult(pickIntent(), Consts.REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 从相册选图, result 510
     */
    public static void pickImageFromAlbum(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_CODE_ALBUM);
    }

    private static void takePicture(Activity activity, File file, int requestCode) {
        file.getParentFile().mkdirs();
        Uri uri = getUriForFile(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照存到path, result Consts.REQUEST_CODE_CAPTURE_CAMEIA
     */
    public static void getImageFromCameraForBg(Activity activity, String path) {
        takePicture(activity, new File(path), Consts.REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * 拍照存到path, result 520
     */
    public static void openCamera(Activity activity, String path) {
        takePicture(activity, new File(path), REQUEST_CODE_CAMERA);
    }

    /**
     * 拍头像: the photo goes to avatar.jpg in the external cache folder, where the caller's result
     * handler reads it; the second argument is not used.
     */
    public static void getImageFromCamera(Activity activity, String avatarUrl) {
        takePicture(activity, new File(activity.getExternalCacheDir(), "avatar.jpg"), Consts.REQUEST_CODE_CAPTURE_CAMEIA);
    }

    private static void crop(Activity activity, Uri uri, File out, int aspectX, int aspectY, int outputX, int outputY) {
        out.getParentFile().mkdirs();
        Uri outUri = getUriForFile(activity, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Consts.REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * 裁剪头像 (1:1) into the external cache file fileName.
     */
    public static void getCropImage(Activity activity, Uri uri, String fileName) {
        if ("file".equals(uri.getScheme())) {
            uri = getUriForFile(activity, new File(uri.getPath()));
        }
        crop(activity, uri, new File(activity.getExternalCacheDir(), fileName), 1, 1, 300, 300);
    }

    /**
     * 裁剪商品图 (1:1) into path.
     */
    public static void getCropGoodsImageForBg(Activity activity, Uri uri, String path) {
        crop(activity, uri, new File(path), 1, 1, 800, 800);
    }

    /**
     * 裁剪店铺背景图 (2:1) into path.
     */
    public static void getCropHeadImageForBg(Activity activity, Uri uri, String path) {
        crop(activity, uri, new File(path), 2, 1, 800, 400);
    }

    public static Bitmap getScaleImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆形图片, cut from the middle of the bitmap.
     */
    public static Bitmap createCircleImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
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
        }
    }

    /**
     * JPEG bytes of at most 128 KB for a share picture, lowering the quality step by step; an
     * empty array if even the lowest quality is too big.
     */
    public static byte[] compressImage2(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int quality = 100; quality > 0; quality -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= SHARE_IMAGE_MAX) {
                return out.toByteArray();
            }
        }
        return new byte[0];
    }

    /**
     * Gives the ImageView the bitmap's aspect ratio at the view's width (the screen width before
     * the view is laid out).
     */
    public static void getAutoImageXY(Activity activity, Bitmap bitmap, ImageView imageView) {
        int width = imageView.getWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(activity);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = width * bitmap.getHeight() / bitmap.getWidth();
        imageView.setLayoutParams(params);
    }
}

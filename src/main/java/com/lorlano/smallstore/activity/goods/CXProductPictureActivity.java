/*
 * Shows a product's pictures as a square preview plus a draggable grid, and returns the edited
 * list of picture urls to the caller. While the screen is open, a marker string is kept as the
 * last list element, and the grid turns it into an add cell. Tapping the add cell opens a popup
 * for the gallery or the camera. The chosen image goes through crop, compression and upload on a
 * background thread, and the handler appends the returned url before rebuilding the grid. Saving,
 * or deleting the last picture, strips the marker and sends the list back through setResult.
 */
package com.lorlano.smallstore.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorlano.PopWindow;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.ProductGridViewAdapter;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.ScreenUtils;
import com.lorlano.smallstore.utils.UploadUtil;
import com.lorlano.smallstore.utils.permission.PermissionsUtils;
import com.lorlano.smallstore.view.DragGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品图片展示界面
 */

public class CXProductPictureActivity extends BaseActivity {

    /**
     * Marker for the add cell. It is appended after the real urls and found again by equals, so no
     * real picture url may equal it.
     */
    private final static String tempUrl = "ss";
    private ImageView headerLeft;
    private TextView headTitleTv;
    private TextView headMsgTv;
    private RelativeLayout mProductPictureRll;
    private ImageView mProductBigPictureIv;
    private ImageView mProductDeleteIv;
    private DragGridView mDragView;
    /**
     * Shared by the preview, the grid adapter and the result. Deletions and uploads change it in
     * place, and the marker is kept at its end.
     */
    private List<String> mUrls = new ArrayList<>();
    /**
     * Index of the previewed picture. A value of -1 means no preview, because loadImage skips
     * negative indexes.
     */
    private int indexDig = -1;


    private LinearLayout mItemMsgLl;
    private LinearLayout mItemImageLl;
    private LinearLayout mItemCameraLl;
    private LinearLayout mItemVideoLl;
    private TextView mCancelTv;
    private ProductGridViewAdapter adapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_product_picture);
    }

    @Override
    protected void initViews() {
        headerLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("商品图片");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("保存");

        mProductPictureRll = (RelativeLayout) findViewById(R.id.product_picture_rll);
        mProductBigPictureIv = (ImageView) findViewById(R.id.product_big_picture_iv);
        mProductDeleteIv = (ImageView) findViewById(R.id.product_delete_iv);
        mDragView = (DragGridView) findViewById(R.id.drag_view);
    }

    @Override
    protected void initData() {
        // If the extra is missing, mUrls stays null and no marker or adapter is set up, yet the
        // click listener below still reads mUrls.
        mUrls = (List<String>) getIntent().getSerializableExtra("urls");
        indexDig = getIntent().getIntExtra("index", -1);
        if (mUrls != null){
            mUrls.add(tempUrl);
            loadImage(indexDig);
            refreshHeadIcon(mUrls);
        }

        mDragView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // sizeTemp is the marker's position, which equals the number of real pictures.
                // With 3 pictures the list has 4 entries, so tapping position 3 opens the picker.
                // With 5 pictures a limit message shows instead, so this screen adds at most up to
                // 5.
                int sizeTemp = mUrls.size() - 1;
                if (sizeTemp == position) {
                    if (sizeTemp >= 5){
                        com.lorlano.smallstore.utils.T.showShort(getApplicationContext(),
                                getResources().getString(R.string.msg_product_sum));
                    }else {
                        selectDialog();
                    }
                }else {
                    indexDig = position;
                    loadImage(indexDig);
                }
            }
        });
    }

    /**
     * 加载图片
     * @param index
     */
    private void loadImage(int index) {
        // A negative index leaves the preview unchanged. This covers -1 for no start picture and 0
        // - 1 after the first picture is deleted. The frame is sized to a square of the screen
        // width before Glide loads into it.
        if (index >= 0) {
            int width = ScreenUtils.getScreenWidth(this);
            int height = width;
            ViewGroup.LayoutParams params = mProductPictureRll.getLayoutParams();
            params.height = height;
            params.width = width;
            mProductPictureRll.setLayoutParams(params);
            Glide.with(this).load(mUrls.get(index).toString()).into(mProductBigPictureIv);
        }
    }

    @Override
    protected void initListeners() {
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is dropped so the caller gets only picture urls. The launching intent
                // is reused as the result, so it also still carries the "index" extra.
                removePlus(mUrls);
                getIntent().putExtra("urls", (Serializable) mUrls);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

        // The icon is hidden, so in practice deletions arrive through the grid adapter's delete
        // callback in refreshHeadIcon.
        mProductDeleteIv.setVisibility(View.GONE);
        mProductDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After removing an entry, the entry that slid into the same index is checked. If
                // it is the marker, the last picture was removed and the preview steps back one.
                // For example, [a, b, marker] with index 1 deleted becomes [a, marker], and the
                // preview moves to index 0.
                if (mUrls.size() >= 1) {
                    mUrls.remove(indexDig);
                    if (mUrls.get(indexDig).equals(tempUrl)) {
                        loadImage(indexDig - 1);
                    } else {
                        loadImage(indexDig);
                    }
                    adapter.notifyDataSetChanged();
                    if (mUrls.size() < 2){
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The popup view is inflated anew on each call, and the layout fields are rebound to it. The
     * message row is hidden and the video row is invisible, so the video row keeps its space.
     */
    private void selectDialog() {
        final View customView = View.inflate(this, R.layout.item_goods_details_select, null);
        mItemMsgLl = (LinearLayout) customView.findViewById(R.id.item_msg_ll);
        mItemImageLl = (LinearLayout) customView.findViewById(R.id.item_image_ll);
        mItemCameraLl = (LinearLayout) customView.findViewById(R.id.item_camera_ll);
        mItemVideoLl = (LinearLayout) customView.findViewById(R.id.item_video_ll_1);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);

        mItemMsgLl.setVisibility(View.GONE);
        mItemVideoLl.setVisibility(View.INVISIBLE);

        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(customView)
                .show();

        mItemMsgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

        // The gallery and camera rows get listeners only inside passPermissons. Until that
        // callback runs, tapping them does nothing, and cancel remains the only working row.
        PermissionsUtils.getInstance().chekPermissions(this, permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                mItemImageLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageUtils.pickImage(CXProductPictureActivity.this);
                        popWindow.dismiss();
                    }
                });

                mItemCameraLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target path is stored in a field before the camera starts, because
                        // onActivityResult reads bgIvStr for the crop step.
                        bgIvStr = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
                        ImageUtils.getImageFromCameraForBg(CXProductPictureActivity.this, bgIvStr);
                        popWindow.dismiss();
                    }
                });

            }

            @Override
            public void forbitPermissons() {
                Toast.makeText(CXProductPictureActivity.this, "权限授权不通过，请去应用管理中授权!" , Toast.LENGTH_SHORT).show();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

    }

    /**
     * 系统自带相册和相机
     */
    private String bgIvStr;
    /**
     * Chains three results: a picked image is cropped into a new bgIvStr file; a camera shot is
     * cropped from bgIvStr back onto the same path; a finished crop is compressed and uploaded.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    File fileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/chongxinstore/");
                    // The directory is created so that the crop output path can be written. A
                    // failure here is swallowed.
                    if (!fileTemp.exists()) {
                        try {
                            fileTemp.mkdirs();
                        } catch (Exception e) {

                        }
                    }
                    bgIvStr = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
                    ImageUtils.getCropGoodsImageForBg(this, uri, bgIvStr);
                }
            } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                // The outer thread only starts the inner one. The compression and network upload
                // run off the main thread, and their result returns only through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Thread() {
                                public void run() {
                                    String urlfile = Environment.getExternalStorageDirectory()
                                            .getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getNewTime() + ".jpg";
                                    // The compressed copy gets a time-based name, so bgIvStr keeps
                                    // the cropped original. The copy is sent as the multipart
                                    // field "file", with the session token passed as the sid query
                                    // parameter.
                                    PhotoUtil.compressImage(bgIvStr, urlfile);
                                    File fileTemp = new File(urlfile);
                                    Map<String, File> map = new HashMap<String, File>();
                                    map.put("file", fileTemp);
                                    String token = DataManager.getInstance().getToken();
                                    String url = "https://api.petstore.example/server/upload/file?sid="+ token;
                                    String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                                    // A null response, or JSON without a "data" key, drops the
                                    // upload silently. In that case no url is added to the grid.
                                    if (uploadAvatarResult != null) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(uploadAvatarResult);
                                            if (jsonObject.has("data")){
                                                String iconUrl = jsonObject.getString("data");
                                                // The handler does not check the what code. It only
                                                // needs obj to be the url String.
                                                handler.sendMessage(handler.obtainMessage(0x16, iconUrl));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            } else if (requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // The captured file is handed to the crop step as a Uri, and the crop output
                // overwrites that same path.
                ImageUtils.getCropGoodsImageForBg(CXProductPictureActivity.this, ImageUtils.getUriForFile(this, new File(bgIvStr)), bgIvStr);
            }
        }
    }

    /**
     * Storage and camera permissions are checked each time the picker opens, before the gallery or
     * camera rows become active.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * This handler is built with the no-argument constructor while the activity is being created.
     * It therefore handles messages on the thread that created it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mMessage) {
            // The uploaded url goes in before the add cell here, on the thread the grid reads on.
            removePlus(mUrls);
            mUrls.add((String) mMessage.obj);
            addPlus(mUrls);
            refreshHeadIcon(mUrls);
        };
    };


    /**
     * Each call replaces the adapter with a new one bound to the given list. The adapter field
     * therefore always points at the one the delete callbacks notify. This runs once at start and
     * again after every upload.
     */
    private void refreshHeadIcon(List<String> mImgs) {
        adapter = new ProductGridViewAdapter(this);
        adapter.update(mImgs);
        mDragView.setAdapter(adapter);

        adapter.setOnItemDeleteClickListener(new ProductGridViewAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDelete(int position) {
                // Uses the same removal-and-preview logic as the delete icon, with the position
                // supplied by the adapter. The size check counts the marker, so fewer than 2
                // entries means no pictures remain.
                if (mUrls.size() >= 1) {
                    mUrls.remove(position);
                    if (mUrls.get(position).equals(tempUrl)) {
                        loadImage(position - 1);
                    } else {
                        loadImage(position);
                    }
                    adapter.notifyDataSetChanged();
                    // With the last picture deleted the screen closes and hands back the empty list.
                    if (mUrls.size() < 2){
                        removePlus(mUrls);
                        getIntent().putExtra("urls", (Serializable) mUrls);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 去除集合中加号图片
     */
    private void removePlus (List<String> picList){
        // Removes whatever entry is last, so callers must ensure the marker is there. On an empty
        // list this index is -1, and remove throws.
        picList.remove(picList.size() - 1);
    }


    /**
     * 加入加号图片
     */
    private void addPlus(List<String> picList) {
        // The marker goes back at the end so the add cell stays after every picture.
        picList.add(tempUrl);
    }

    /**
     * The caller receives the edited list as the "urls" extra in onActivityResult under request
     * code 999. The position becomes the first previewed index, and -1 shows none.
     */
    public static void gotoActivity(Activity con, List<String> urls, int position){
        Intent intent = new Intent(con, CXProductPictureActivity.class);
        intent.putExtra("urls", (Serializable)urls);
        intent.putExtra("index", position);
        con.startActivityForResult(intent, 999);
    }
}

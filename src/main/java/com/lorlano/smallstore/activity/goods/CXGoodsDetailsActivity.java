/*
 * Lets the user build a product's detail page as an ordered list of text and image rows, and
 * returns the page as HTML. gotoActivity launches it with any existing HTML, and initAddData turns
 * that HTML's <p> elements into rows. The adapter shows the rows and reports add, move and delete
 * taps back here. An image goes through selectDialog, the permission-checked
 * requestCameraPermission, the album or camera result in onActivityResult, and then
 * addConvertView, whose background upload posts the finished row to handler. printData wraps each
 * row in <p> tags and hands the HTML back under the "details" key; prouctList is the row list all
 * these steps edit and pass to adapter.addData.
 */
package com.lorlano.smallstore.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.PopWindow;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.ProuctRecycleAdapter;
import com.lorlano.smallstore.bean.ProuctDetailsInfo;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.helper.SimpleItemTouchHelperCallback;
import com.lorlano.smallstore.utils.CollectionsUtil;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 商品详情
 */
public class CXGoodsDetailsActivity extends BaseActivity {

    private static Annotation ajc$anno$0;
    /**
     * Describes the execution of requestCameraPermission. It is built once in ajc$preClinit, and
     * each call uses it to make its own JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private TextView mCancelTv, headTitleTv, saveTv;
    private ImageView mAddDetailsIv;
    private LinearLayout mItemMsgLl, mItemImageLl, mItemCameraLl;
    private RelativeLayout mAddDetailsRll, mAddRecycRll;
    /**
     * Holds the URL from the last successful upload. It is written on the upload thread.
     */
    private String iconUrl;
    /**
     * Local path of the picture to upload: either a new timestamped camera file path, or the path
     * of a picture picked from the album.
     */
    private String bgIvStr;
    private int iIndex = -1; // -1 追加到末尾, 否则插入到该位置之后
    /**
     * Holds the album picture decoded in onActivityResult.
     */
    private Bitmap bitmap = null;
    /**
     * Holds the HTML passed in by the launcher. It is null when no HTML was passed, and then the
     * page starts with no rows.
     */
    private String details = null;
    private RecyclerView recyclerView;
    private ProuctRecycleAdapter adapter;
    /**
     * Holds the text row most recently created from the select dialog.
     */
    private ProuctDetailsInfo prouctInfo;
    private List<ProuctDetailsInfo> prouctList;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayoutManager linearLayoutManager;

    static {
        // Runs before any instance exists, so ajc$tjp_0 is ready for the first permission request.
        ajc$preClinit();
    }

    // 权限切面所需的连接点信息
    private static void ajc$preClinit() {
        Factory factory = new Factory("CXGoodsDetailsActivity.java", CXGoodsDetailsActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "requestCameraPermission",
                        "com.lorlano.smallstore.activity.goods.CXGoodsDetailsActivity", "int", "type", "", "void"), 376);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_goods_add_details);
    }

    @Override
    protected void initViews() {
        details = getIntent().getStringExtra("details");
        headTitleTv = (TextView) findViewById(R.id.header_title);
        saveTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("商品详情");
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setText("保存");
        mAddDetailsRll = (RelativeLayout) findViewById(R.id.add_details_rll_1);
        mAddDetailsIv = (ImageView) findViewById(R.id.add_details_iv);
        mAddRecycRll = (RelativeLayout) findViewById(R.id.add_recyc_rll);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        prouctList = new ArrayList<>();
        adapter = new ProuctRecycleAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        //实现拖拽
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Rows are filled in before the visibility check below, so an existing page opens straight
        // on the list.
        if (null != details) { // 编辑时解析数据
            initAddData();
        }

        // With no rows the empty-state add panel shows; otherwise the list shows.
        if (prouctList.size() > 0) {
            mAddDetailsRll.setVisibility(View.GONE);
            mAddRecycRll.setVisibility(View.VISIBLE);
        } else {
            mAddDetailsRll.setVisibility(View.VISIBLE);
            mAddRecycRll.setVisibility(View.GONE);
        }
        adapter.setOnItemImageClickListener(new ProuctRecycleAdapter.OnItemImageClickListener() {
            @Override
            public void onItemImageLister(int position) {
            }
        });
        adapter.setOnItemMoveClickListener(new ProuctRecycleAdapter.OnItemMoveClickListener() {
            @Override
            public void onItemMoveLister(int position) {
                // Moves the row at position up one place: the adapter is told of the move, the
                // list entries are swapped, then every row is rebound. For example, position 3
                // swaps rows 3 and 2.
                adapter.notifyItemMoved(position, position - 1);
                CollectionsUtil.swap(prouctList, position, position - 1);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemAddClickListener(new ProuctRecycleAdapter.OnItemAddClickListener() {
            @Override
            public void onItemAddLister(int position) {
                // The new row goes right after the tapped row.
                selectDialog(position);
            }
        });
        adapter.setOnAddMsgClickListener(new ProuctRecycleAdapter.OnAddMsgClickListener() {
            @Override
            public void onAddMsgLister() {
                // The -1 means the new row is appended at the end.
                selectDialog(-1);
            }
        });
        adapter.setOnItemDeleteClickListener(new ProuctRecycleAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDelete(ProuctRecycleAdapter.TextViewHolder holder) {
                // The holder's current adapter position is used rather than the position it was
                // bound at, because earlier moves and deletes shift rows.
                int i = holder.getAdapterPosition();
                // A position past the end of the list removes nothing and just redraws the whole
                // list.
                if (i < prouctList.size()) {
                    prouctList.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Rows after the deleted one move up by one, so they are rebound. For example,
                // deleting row 1 of 5 leaves 4 rows and rebinds 3 rows from index 1; deleting the
                // last row skips this step.
                if (i != prouctList.size()) {
                    adapter.notifyItemRangeChanged(i, prouctList.size() - i);
                }
                // After the last row is gone, the empty-state panel returns.
                if (prouctList.size() < 1) {
                    mAddDetailsRll.setVisibility(View.VISIBLE);
                    mAddRecycRll.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initAddData() {
        // Only <p> elements become rows; content outside them is dropped.
        Document document = Jsoup.parse(details);
        StringBuffer buffer = new StringBuffer();
        List<String> hDataList = new ArrayList<>();
        if (document.html().toString().contains("p")) {
            Elements pList = document.getElementsByTag("p");
            for (Element p : pList) {
                // A paragraph containing "img" keeps its inner HTML so the tag and its src
                // survive. Any other paragraph keeps only its text.
                if (p.html().toString().contains("img")) {
                    String hData = new String(p.html().toString());
                    hDataList.add(hData);
                } else {
                    String hData = new String(p.text().toString());
                    hDataList.add(hData);
                }
            }
        }
        for (int i = 0; i < hDataList.size(); i++) {
            buffer.append(hDataList.get(i).toString() + "\n");
            String parserStr = hDataList.get(i).toString();
            ProuctDetailsInfo prouctInfo = new ProuctDetailsInfo();
            // The row type is chosen by the substring "http". A paragraph holding an img tag with
            // an http address becomes an image row (type 100) that stores the markup. Plain text
            // becomes a text row (type 200).
            if (parserStr.contains("http")) {
                prouctInfo.setImageData(parserStr);
                prouctInfo.setType(100);
            } else {
                prouctInfo.setEditData(parserStr);
                prouctInfo.setType(200);
            }
            prouctList.add(prouctInfo);
        }
        // The -1 makes the adapter treat the parsed rows as appended.
        adapter.addData(prouctList, linearLayoutManager, -1);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printData();
            }
        });
        mAddDetailsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog(-1);
            }
        });
    }

    /**
     * This buffer is reused for each save and cleared at the start of printData.
     */
    StringBuffer tringBuffer = new StringBuffer();

    private void printData() {
        // Clearing first stops a second save tap from repeating output from the first.
        tringBuffer.setLength(0);
        for (int i = 0; i < prouctList.size(); i++) {
            // Each row must have image data. The first row without it shows a toast numbered from
            // 1 (the third row gives 3) and returns without saving or closing.
            if (null == prouctList.get(i).getImageData()) {
                T.showShort(CXGoodsDetailsActivity.this, "第" + (i + 1) + "没有获取到数据");
                return;
            } else {
                // A value with "http" and "<img src=" is already markup and is only wrapped in
                // <p>. A value with "http" alone is a bare URL, wrapped as <p><img src='URL'></p>.
                // Anything else is wrapped in <p> as text.
                if (prouctList.get(i).getImageData().contains("http")) {
                    if (prouctList.get(i).getImageData().contains("<img src=")) {
                        tringBuffer.append("<p>" + prouctList.get(i).getImageData() + "</p>");
                    } else {
                        tringBuffer.append("<p><img src='" + prouctList.get(i).getImageData() + "'></p>");
                    }
                } else {
                    tringBuffer.append("<p>" + prouctList.get(i).getImageData() + "</p>");
                }
            }

        }
        // The HTML goes back in the launching intent under the same "details" key it arrived in.
        getIntent().putExtra("details", tringBuffer.toString());
        // The result is set before finish, so the launcher's onActivityResult for request 1002
        // receives the HTML.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * 1.请求CAMERA权限
     */
    @Permission(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void requestCameraPermission(int type) {
        try {
            // Makes a join point for this call, packs it with the activity and the boxed type into
            // the closure, and passes both to TimPermissionAspect.aroundJointPoint. The
            // album/camera body runs only through the closure.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(type));
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            // The order must match what CXGoodsDetailsActivity$AjcClosure1.run reads: index 0 is
            // the activity, 1 the type, 2 the join point.
            Object[] args = {this, Conversions.intObject(type), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CXGoodsDetailsActivity$AjcClosure1(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            // The reflective lookup happens only on the first call; later calls reuse the cached
            // annotation.
            if (annotation == null) {
                annotation = CXGoodsDetailsActivity.class.getDeclaredMethod("requestCameraPermission", int.class)
                        .getAnnotation(Permission.class);
                ajc$anno$0 = annotation;
            }
            aspect.aroundJointPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // Any throwable from the aspect or the body, checked or not, passes on unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Type 0 opens the album; any other value opens the camera.
     */
    static final void requestCameraPermission_aroundBody0(CXGoodsDetailsActivity activity, int type, JoinPoint joinPoint) { //打开相册或相机
        if (type == 0) {
            ImageUtils.pickImageFromAlbum(activity);
        } else {
            // The path is stored before the camera opens. The 520 branch of onActivityResult then
            // uploads from this same path without reading the returned intent.
            activity.bgIvStr = Environment.getExternalStorageDirectory() + "//chongxinstore/" + System.currentTimeMillis() + ".jpg";
            ImageUtils.openCamera(activity, activity.bgIvStr);
        }
    }

    Handler handler = new Handler() {
        // A Handler built with no arguments uses the looper of the thread that creates it; the
        // activity is created on the main thread, so rows are added to the list and adapter there.
        public void handleMessage(android.os.Message msg) {
            ProuctDetailsInfo prouctInfo = (ProuctDetailsInfo) msg.obj;
            // arg1 is iIndex as it was when the upload started, since a text row added meanwhile
            // changes the field. -1 appends; otherwise the new row goes right after that row.
            int iIndex = msg.arg1;
            if (iIndex == -1) {
                prouctList.add(prouctInfo);
                adapter.addData(prouctList, linearLayoutManager, -1);
            } else {
                // For example, iIndex 2 puts the row at index 3 and passes 2 to the adapter.
                prouctList.add(iIndex + 1, prouctInfo);
                adapter.addData(prouctList, linearLayoutManager, iIndex);
            }
        }
    };

    /**
     * Compresses the picture at bgIvStr into a new timestamped file, uploads it, and adds an image
     * row holding the returned URL. If the upload returns null or has no "data" field, no row is
     * added. The row and its place are this call's own, so a text row or another upload started
     * meanwhile does not change them.
     */
    private void addConvertView() {
        // The list shows right away, before the upload has finished.
        mAddDetailsRll.setVisibility(View.GONE);
        mAddRecycRll.setVisibility(View.VISIBLE);
        final ProuctDetailsInfo prouctInfo = new ProuctDetailsInfo();
        final int iIndex = this.iIndex;
        prouctInfo.setType(100); //图片
        // This outer thread only starts the inner upload thread; all the work happens there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread uploadThread = new Thread() {
                        @Override
                        public void run() {
                            String urlfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/"
                                    + GetTimeFormat.getNewTime() + ".jpg";
                            // bgIvStr is read when the upload thread runs, not when addConvertView
                            // is called.
                            PhotoUtil.compressImage(bgIvStr, urlfile);//压缩图片
                            // The compressed file is decoded and kept on the row for display
                            // alongside its URL.
                            Bitmap bitmap = BitmapFactory.decodeFile(urlfile); //获取缩小后的图片
                            File fileTemp = new File(urlfile);
                            Map<String, File> map = new HashMap<>();
                            map.put("file", fileTemp);
                            // The stored token is sent as the sid query parameter.
                            String token = DataManager.getInstance().getToken();
                            String url = "https://api.shop.example/server/upload/file?sid=" + token;
                            String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                            if (uploadAvatarResult != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(uploadAvatarResult);
                                    if (jsonObject.has("data")) { //图片返回的URL
                                        iconUrl = jsonObject.getString("data"); //返回图片的URL
                                        prouctInfo.setImageData(iconUrl); //URL
                                        prouctInfo.setBitmap(bitmap); //BITMAP
                                        // The handler reads only arg1 (the insert place) and obj
                                        // (the row); it ignores the what value and arg2.
                                        handler.sendMessage(handler.obtainMessage(22, iIndex, 0, prouctInfo));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    uploadThread.start(); //线程开始

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 2.权限取消
     */
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        // The cancelled case only shows a toast; no row is added.
        T.showShort(CXGoodsDetailsActivity.this, "授权取消");
    }

    /**
     * 3.权限拒绝
     */
    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        // The denied case also only shows a toast.
        T.showShort(CXGoodsDetailsActivity.this, "授权失败,请在设置打开权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, adds no row.
        if (resultCode == RESULT_OK) {
            // Request code 510 is the album pick and 520 the camera shot.
            if (requestCode == 510) { //相册取图片
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        // A missing stream is only logged; the path lookup below still decides
                        // whether the upload happens.
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // For an album pick, the picture's file path replaces bgIvStr before the
                        // upload starts. A picture whose path can't be read is not uploaded.
                        bgIvStr = getImagePath(uri, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(CXGoodsDetailsActivity.this, "获取图片失败");
                        return;
                    }

                    addConvertView();
                }
            } else if (requestCode == 520) { //相机取图片
                // The camera photo is read from bgIvStr, set just before the camera opened.
                addConvertView();
            }
        }
    }

    /**
     * 根据uri获取图片的本地路径
     */
    public static String getImagePath(Uri uri, Activity context) throws Exception {
        // Queries the content provider for the DATA column of the picked item and returns its
        // value from the first row. A missing column throws from getColumnIndexOrThrow, and
        // onActivityResult catches the exception.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = context.managedQuery(uri, proj,
                null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return img_path;
    }

    /**
     * 启动商品详情编辑页
     */
    public static void gotoActivity(Activity con, String details) {
        // Request code 1002 returns the edited HTML to the caller's onActivityResult under the
        // "details" key.
        Intent intent = new Intent(con, CXGoodsDetailsActivity.class);
        intent.putExtra("details", details);
        con.startActivityForResult(intent, 1002);
    }

    private void selectDialog(final int position) {
        // The image path is finished later in addConvertView, so the position is kept in iIndex.
        // The text path uses the captured position directly.
        iIndex = position;
        // The view is inflated fresh on each call, so the four view fields always point at the
        // latest dialog.
        View customView = View.inflate(CXGoodsDetailsActivity.this, R.layout.item_goods_details_select, null);
        mItemMsgLl = (LinearLayout) customView.findViewById(R.id.item_msg_ll);
        mItemImageLl = (LinearLayout) customView.findViewById(R.id.item_image_ll);
        mItemCameraLl = (LinearLayout) customView.findViewById(R.id.item_camera_ll);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);
        final PopWindow popWindow = new PopWindow.Builder(CXGoodsDetailsActivity.this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(customView).show();
        mItemMsgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddDetailsRll.setVisibility(View.GONE);
                mAddRecycRll.setVisibility(View.VISIBLE);
                prouctInfo = new ProuctDetailsInfo();
                prouctInfo.setType(200);
                // The text row is appended for -1; otherwise it goes right after the tapped row.
                // For example, position 1 puts it at index 2, and the adapter gets the tapped
                // position, not the new index.
                if (position == -1) {
                    prouctList.add(prouctInfo);
                    adapter.addData(prouctList, linearLayoutManager, position);
                } else {
                    prouctList.add(position + 1, prouctInfo);
                    adapter.addData(prouctList, linearLayoutManager, position);
                }
                popWindow.dismiss();
            }
        });
        mItemImageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 picks from the album. The dialog closes at once, and the picture arrives
                // later in onActivityResult.
                requestCameraPermission(0);
                popWindow.dismiss();
            }
        });
        mItemCameraLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the camera.
                requestCameraPermission(1);
                popWindow.dismiss();
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * E is inferred as RuntimeException where this is called, and the cast to E is unchecked, so
     * the throwable is thrown unchanged even if it is checked. The return type lets callers write
     * "throw rethrow(...)".
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}

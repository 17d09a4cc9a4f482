/*
 * Edits the spec rows of a grouped product. The user can add blank rows, delete rows and replace a
 * row's image from the gallery or the camera, and the list is returned to the caller. Selecting a
 * row sets iIndex and opens a popup. The chosen option goes through requestCameraPermission, which
 * hands an AspectJ join point to TimPermissionAspect so the real body runs through the aspect's
 * around advice. The picked or captured image is cropped in onActivityResult, loadImageUrl
 * compresses and uploads it off the main thread, and handlerIcon stores the returned URL on row
 * iIndex. Deleting a saved row also posts a delete request, and Save puts models in the launching
 * intent as "specModel".
 */
package com.lorlano.smallstore.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.PopWindow;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.GroupGoodsAdapter;
import com.lorlano.smallstore.data.StoreModelListDate;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.CXLogUtil;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.UploadUtil;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class CXGroupGoodsSpecActivity extends BaseActivity implements OnUIRefresh{

    /**
     * Cached Permission annotation of requestCameraPermission, looked up by reflection on the
     * first call and reused afterwards.
     */
    private static Annotation ajc$anno$0;
    /**
     * Static description of the requestCameraPermission execution join point, built once in the
     * static initializer and shared by every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private TextView headTitleTv;
    private TextView headMsgTv;
    private ListView contentView;
    private GroupGoodsAdapter adapter;
    /**
     * Row list received under "models"; the adapter shows this same instance, so edits followed by
     * notifyDataSetChanged appear directly.
     */
    private List<StoreModelListDate.DataBean.ModelsBean> models;
    private LinearLayout mItemMsgLl;
    private LinearLayout mItemImageLl;
    private LinearLayout mItemCameraLl;
    private LinearLayout mItemVideoLl;
    private TextView mCancelTv;
    /**
     * Row whose image is being replaced; -1 means no row has been chosen or it was deleted, and
     * the upload handler then ignores the result.
     */
    private int iIndex = -1;
    /**
     * Path of the image for the current photo operation; the camera writes here, and the crop
     * result is also written here before upload compresses it.
     */
    private String bgIvStr;
    /**
     * Most recent image URL taken from the upload reply's "data" field.
     */
    private String iconUrl;
    private RelativeLayout goodsSpecRll;
    /**
     * Product id from the caller, 0 when absent; with 0, deleting a row sends no server request.
     */
    private int _pid;

    static {
        ajc$preClinit();
    }

    // Join point describing requestCameraPermission for the permission aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("CXGroupGoodsSpecActivity.java", CXGroupGoodsSpecActivity.class);
        // The signature describes a private void method taking one int named type.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "requestCameraPermission",
                        "com.lorlano.smallstore.activity.goods.CXGroupGoodsSpecActivity", "int", "type", "", "void"), 214);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_add_group_spec);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        headTitleTv = (TextView)findViewById(R.id.header_title);
        headMsgTv = (TextView)findViewById(R.id.header_right);
        headTitleTv.setText("选择规则");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("保存");
        goodsSpecRll = (RelativeLayout)findViewById(R.id.add_goods_spec_rll);
        models = (List<StoreModelListDate.DataBean.ModelsBean>)getIntent().getSerializableExtra("models");
        _pid = getIntent().getIntExtra("_pid",0);
        contentView = (ListView) findViewById(R.id.content_view);
        CXLogUtil.i("初始数据 " + new Gson().toJson(models));
        contentView.setDividerHeight(8);
        adapter = new GroupGoodsAdapter(this,models);
        contentView.setAdapter(adapter);
        adapter.setOnItemSelectClickListener(new GroupGoodsAdapter.ItemSelectClickListener() {
            @Override
            public void slecet(int position) {
                // Remembered before the popup opens, so the later upload result is applied to this
                // row.
                iIndex = position;
                selectDialog(position);
            }
        });
        adapter.setOnItemDeleteClickListener(new GroupGoodsAdapter.ItemDeleteClickListener() {
            @Override
            public void delete(final int position) {
                // Only a row with a server id on a product with a non-zero _pid is deleted
                // remotely; new rows with id 0 are just removed locally.
                if(models.get(position).getId() != 0 && _pid != 0){
                //请求接口
                    getDeleteGoodsSpec(models.get(position).getId());
                }
                models.remove(position);
                // an image still uploading stays with its row, or is dropped with it
                if (position == iIndex) {
                    iIndex = -1;
                } else if (position < iIndex) {
                    iIndex--;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntent().putExtra("specModel", (Serializable) models);
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });

        goodsSpecRll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New row defaults: id 0 marks it as not yet on the server; it starts checked with
                // stock 50, zero prices, an empty title and no image.
                StoreModelListDate.DataBean.ModelsBean item = new StoreModelListDate.DataBean.ModelsBean();
                item.setId(0);
                item.setTitle("");
                item.setPrice(0f);
                item.setMarketprice(0f);
                item.setChecked(true);
                item.setStock(50);
                item.setImgurl(null);
                models.add(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the row-action popup. The message option is gone and the video option is hidden but
     * still takes its space. Gallery requests with type 0, camera with type 1, and each dismisses
     * the popup after asking.
     */
    private void selectDialog(int postion){
        // 创建View
        View customView = View.inflate(this, R.layout.item_goods_details_select, null);
        mItemMsgLl = (LinearLayout) customView.findViewById(R.id.item_msg_ll);
        mItemImageLl = (LinearLayout) customView.findViewById(R.id.item_image_ll);
        mItemCameraLl = (LinearLayout) customView.findViewById(R.id.item_camera_ll);
        mItemVideoLl = (LinearLayout) customView.findViewById(R.id.item_video_ll_1);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);
        mItemMsgLl.setVisibility(View.GONE);
        mItemVideoLl.setVisibility(View.INVISIBLE);
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(customView).show();
        mItemMsgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mItemImageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission(0);
                popWindow.dismiss();
            }
        });
        mItemCameraLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Builds the join point and a closure over the activity, the boxed type and that point. It
     * then hands them with the Permission annotation to TimPermissionAspect.aroundJointPoint,
     * which decides whether to proceed into requestCameraPermission_aroundBody0. Any throwable
     * from the aspect is rethrown unchecked.
     */
    @Permission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA})
    private void requestCameraPermission(int type){
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(type));
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            Object[] state = {this, Conversions.intObject(type), point};
            ProceedingJoinPoint proceedingPoint = new CXGroupGoodsSpecActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = CXGroupGoodsSpecActivity.class.getDeclaredMethod("requestCameraPermission", int.class)
                        .getAnnotation(Permission.class);
                ajc$anno$0 = annotation;
            }
            aspect.aroundJointPoint(proceedingPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Body run when the aspect proceeds. Type 0 opens the image picker; any other value builds a
     * new timestamped .jpg path under the chongxinstore folder of external storage and starts the
     * camera writing there.
     */
    static final void requestCameraPermission_aroundBody0(CXGroupGoodsSpecActivity activity, int type, JoinPoint point){
        if(type == 0){
            //修改相册图片
            ImageUtils.pickImage(activity);
        }else{
            //修改相机图片
            activity.bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/chongxinstore/"+ GetTimeFormat.getRandTimeString()+".jpg";
            ImageUtils.getImageFromCameraForBg(activity, activity.bgIvStr);
        }
    }
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200(){
        T.showShort(this,"授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200(){
        T.showShort(this,"授权失败,请在设置打开权限");
    }

    /**
     * Two-step image flow: a gallery pick or a camera capture leads to a crop into bgIvStr, and
     * the crop result starts the upload. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The chongxinstore folder must exist before the crop writes its output file
                    // into it.
                    File fileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/chongxinstore/");
                    if (!fileTemp.exists()) {
                        try {
                            fileTemp.mkdirs();
                        } catch (Exception e) {}
                    }
                    // A fresh file name is used for the cropped copy, so the crop output goes to a
                    // new file rather than to the picked image.
                    bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/chongxinstore/"+ GetTimeFormat.getRandTimeString()+".jpg";
                    ImageUtils.getCropGoodsImageForBg(this, uri, bgIvStr);
                }
            } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                //上传裁剪后的图片
                loadImageUrl();
            } else if(requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA){
                // The camera already wrote to bgIvStr, so the same file is both the crop source
                // and its output.
                Uri imgUri = ImageUtils.getUriForFile(this,new File(bgIvStr));
                ImageUtils.getCropGoodsImageForBg(this, imgUri, bgIvStr);
            }
        }
    }
    /**
     * Compressing and uploading block, so they run on a background thread. The URL returns to the
     * main thread through handlerIcon as a message with what 22.
     */
    private void loadImageUrl(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    new Thread(){

                        public void run() {
                            // Compresses bgIvStr into a new timestamped file, and that file is
                            // uploaded as the "file" part.
                            String urlfile = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/chongxinstore/" + GetTimeFormat.getNewTime()+".jpg";
                            PhotoUtil.compressImage(bgIvStr,urlfile);
                            BitmapFactory.decodeFile(urlfile);
                            File fileTemp = new File(urlfile);
                            Map<String, File> map = new HashMap<String, File>();
                            map.put("file", fileTemp);
                            // The session token is sent as the sid query parameter of the upload
                            // request.
                            String token = DataManager.getInstance().getToken();
                            String url = "https://api.example/server/upload/file?sid=" + token;
                            String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                            // A null reply, a non-JSON reply or one without "data" leaves the row
                            // image unchanged.
                            if (uploadAvatarResult != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(uploadAvatarResult);
                                    if (jsonObject.has("data")) {
                                        iconUrl = jsonObject.getString("data");
                                        handlerIcon.sendMessage(handlerIcon.obtainMessage(22,iconUrl));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Created on the main thread, so handleMessage runs there and may update the adapter. It
     * ignores msg.what and treats obj as the URL string.
     */
    Handler handlerIcon = new Handler() {
        public void handleMessage(Message msg) {
            String detailsInfo = (String) msg.obj;
            // iIndex is -1 when no row is chosen or the chosen row was deleted during the upload,
            // and then the URL is dropped.
            if (iIndex != -1) {
                models.get(iIndex).setImgurl(detailsInfo);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Uses request code 1001; the caller reads "specModel" back from the result intent.
     */
    public static void gotoActivity(Activity con, List<StoreModelListDate.DataBean.ModelsBean> models,int _pid){
        Intent intent = new Intent(con,CXGroupGoodsSpecActivity.class);
        intent.putExtra("models",(Serializable) models);
        intent.putExtra("_pid",_pid);
        con.startActivityForResult(intent,1001);
    }

    //删除规则
    private void getDeleteGoodsSpec(int _id){
        // The request body pairs the row id with this screen's product id.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id",_id);
            jsObj.put("pid",_pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
         MyUtils.postToServer(this,jsObj,null,"/company/group/product/model/delete");
    }
    @Override
    public void onRefresh(Object obj) {
        // Only a Message whose what is 0 carries a reply Bundle; of those, only the delete reply
        // is acted on, with a toast.
        if(obj==null) return;
        if(obj instanceof Message){
            Message msg=(Message) obj;
            if(msg.what==0){
                Bundle bundleTemp=(Bundle)msg.obj;
                handleReturnObj(bundleTemp);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp){
        String apiName = bundleTemp.getString( "apiName" );
        if ( apiName.equals( "/company/group/product/model/delete" ) ) {
            T.showShort(CXGroupGoodsSpecActivity.this,"删除成功");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }

    // Rethrows any throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // Casting to the generic E lets a checked throwable escape without a throws clause. The
        // RuntimeException return type lets callers write throw rethrow(...), though the method
        // never returns normally.
        throw (E) thrown;
    }
}

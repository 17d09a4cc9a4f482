/*
 * Lets the user view and edit a store's name, phone, opening time, address, introduction and
 * banner image. The form is first filled from the cached Profile. It is then refilled when the
 * "/company/load" reply arrives; the save button checks the required fields and posts
 * "/company/save". Server replies arrive as NetResult events on the main thread while the activity
 * is between onStart and onStop. They are kept only when their obj is this activity, and
 * handleReturnObj dispatches them by API name. The banner goes from the gallery or camera through
 * a crop step, and bgPath carries the file path across those activity results. The cropped image
 * is then compressed and uploaded on a background thread.
 */
package com.lorlano.smallstore.activity.info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.CompanyInfo;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.CxFileUtil;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.UploadUtil;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class CXComInfoAddActivity extends BaseActivity {
    @BindView(R.id.header_left)
    ImageView fanhui6;
    @BindView(R.id.header_title)
    TextView headTitleTv;
    @BindView(R.id.header_right)
    TextView headMsgTv;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_tel)
    EditText tvTel;
    @BindView(R.id.tv_time)
    EditText tvTime;
    @BindView(R.id.tv_addr)
    EditText tvAddr;
    @BindView(R.id.tv_content)
    EditText tvContent;
    /**
     * Cached profile from DataManager; it is read again before each update, so changes saved
     * elsewhere in the meantime are not overwritten.
     */
    Profile mProfile;
    @BindView(R.id.bg_rl)
    RelativeLayout bg_rl;
    @BindView(R.id.bg_iv)
    ImageView bg_iv;


    /**
     * Path of the image file in the current pick, capture or crop step; the crop result reads
     * whatever path the earlier step left here.
     */
    String bgPath = "";

    /**
     * Read from the "type" intent extra; in this code it only picks the header button label, 1 for
     * "提交" and anything else for "保存".
     */
    private int type = 0;

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_com_info_add);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // The form is filled only when both the company and its data are present; otherwise the
        // fields stay empty until the load reply fills them.
        mProfile = DataManager.getInstance().getProfile();
        if (mProfile.getCompany() != null) {
            if (mProfile.getCompany().getData() != null) {
                tvAddr.setText(mProfile.getCompany().getData().getAddress());
                tvContent.setText(mProfile.getCompany().getData().getIntroduction());
                tvName.setText(mProfile.getCompany().getData().getName());
                // Moves the cursor to the end of the prefilled name, e.g. after the 4th character
                // of a 4-character name.
                Editable etext = tvName.getText();
                Selection.setSelection(etext, etext.length());
                tvTel.setText(mProfile.getCompany().getData().getTelephone());
                tvTime.setText(mProfile.getCompany().getData().getOpentime());
                // The cached banner is loaded with Glide here, while the load reply binds it with
                // xUtils.
                Glide.with(this).load(mProfile.getCompany().getData().getBanner()).into(bg_iv);

            }
        }

        // Falls back to 0 when the extra is absent, which gives the "保存" label.
        type = getIntent().getIntExtra("type", 0);
        headTitleTv.setText("店铺信息");
        headMsgTv.setVisibility(View.VISIBLE);
        if (type == 1) {
            headMsgTv.setText("提交");
        } else {
            headMsgTv.setText("保存");
        }
        // Tapping the banner area is the only entry to the image chooser.
        bg_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });
    }

    @Override
    protected void initData() {
        initUserInfo();
    }

    @Override
    protected void initListeners() {


    }

    /**
     * Declares the storage and camera permissions for the chooser; the cancel and deny handlers
     * below are registered for request code 200.
     */
    @Permission(
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA

            }
    )
    private void requestCameraPermission() {
        // Item 0 picks from the gallery and item 1 starts the camera; any other index does
        // nothing.
        new AlertDialog.Builder(this)
                .setItems(R.array.picture_picker, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (which == 0) {//选择从本地文件获取图片
                                ImageUtils.pickImage(CXComInfoAddActivity.this);
                            } else if (which == 1) {  //选择从摄像头获取图片
                                // The camera result does not carry the output path, so the path is
                                // chosen here and read back from bgPath in onActivityResult.
                                bgPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                        "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
                                ImageUtils.getImageFromCameraForBg(CXComInfoAddActivity.this, bgPath);
                            }
                        } catch (Exception e) {
                            // A failure to start the picker or camera is only printed, and the
                            // dialog closes with no effect.
                            e.printStackTrace();
                        }
                    }
                })
                .create().show();
    }

    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        T.showShort(this, "授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        T.showShort(this, "授权失败,请在设置打开权限");
    }

    /**
     * The left header view closes the screen and the right one runs validation and save.
     */
    @OnClick({R.id.header_left, R.id.header_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.header_right:
                saveInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Relies on mProfile set in initViews; if putting the uid fails, the request is still sent
     * without it.
     */
    private void initUserInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid", mProfile.getUid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Passing this as the tag lets onMessage match the reply to this screen.
        MyUtils.postNewServer(this, jsObj, "/company/load", this);
    }


    /**
     * Checks name, phone, time and address in that order, and the first empty one shows its
     * message and stops. For example, a name of "  " trims to empty, so only the name prompt
     * appears and no request is sent. The introduction is optional.
     */
    private void saveInfo() {
        if (tvName.getText().toString().trim().isEmpty()) {
            T.showShort(getApplicationContext(), "请输入店铺名称！");
        } else if (tvTel.getText().toString().trim().isEmpty()) {
            T.showShort(getApplicationContext(), "请输入手机号或者固定电话！");
        } else if (tvTime.getText().toString().trim().isEmpty()) {
            T.showShort(getApplicationContext(), "请输入时间！");
        } else if (tvAddr.getText().toString().trim().isEmpty()) {
            T.showShort(getApplicationContext(), "请输入具体地址！");
        } else {
            saveComInfo();
        }
    }

    /**
     * All values are trimmed, and an empty introduction is sent as an empty string.
     */
    private void saveComInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("name", tvName.getText().toString().trim());
            jsObj.put("telephone", tvTel.getText().toString().trim());
            jsObj.put("opentime", tvTime.getText().toString().trim());
            jsObj.put("address", tvAddr.getText().toString().trim());
            jsObj.put("introduction", tvContent.getText().toString().trim());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/company/save", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetResult event) {
        // Replies meant for other screens share the bus and are ignored here.
        if (event.obj.equals(this)) {
            handleReturnObj(event.apiString, event.resultString);
        }
    }

    /**
     * A load reply whose data is null changes nothing. Otherwise the company is stored into the
     * current profile, the profile is persisted, and the form is refilled.
     */
    void handleReturnObj(String apiName, String apiResult) {
        if (apiName.equals("/company/load")) {
            Gson gson = new Gson();
            CompanyInfo companyInfo = gson.fromJson(apiResult, CompanyInfo.class);
            if (companyInfo.getData() != null) {
                mProfile = DataManager.getInstance().getProfile();
                mProfile.setCompany(companyInfo);
                DataManager.getInstance().saveProfile(mProfile);
                tvAddr.setText(companyInfo.getData().getAddress());
                tvContent.setText(companyInfo.getData().getIntroduction());
                tvName.setText(companyInfo.getData().getName());
                Editable etext = tvName.getText();
                Selection.setSelection(etext, etext.length());
                tvTel.setText(companyInfo.getData().getTelephone());
                tvTime.setText(companyInfo.getData().getOpentime());
                x.image().bind(bg_iv, companyInfo.getData().getBanner());
            }
        } else if (apiName.equals("/company/save")) {
            // apiResult is not read here. The cached profile is updated from the form values when
            // it holds the store's info; without it the next "/company/load" fills it.
            mProfile = DataManager.getInstance().getProfile();
            if (mProfile.getCompany() != null && mProfile.getCompany().getData() != null) {
                mProfile.getCompany().getData().setAddress(tvAddr.getText().toString().trim());
                mProfile.getCompany().getData().setName(tvName.getText().toString().trim());
                mProfile.getCompany().getData().setTelephone(tvTel.getText().toString().trim());
                mProfile.getCompany().getData().setOpentime(tvTime.getText().toString().trim());
                mProfile.getCompany().getData().setIntroduction(tvContent.getText().toString().trim());
                DataManager.getInstance().saveProfile(mProfile);
            }
            // The success toast and finish happen for every save reply, whatever its content.
            T.showShort(getApplicationContext(), "更新成功");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick, capture or crop returns here and leaves bgPath unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A gallery result with null data is ignored. Otherwise a new timestamped path is chosen
        // in the app folder and the crop writes to it.
        if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
            //返回本地图库图片
            if (data != null) {
                Uri uri = data.getData();
                File fileTemp = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/");
                if (!fileTemp.exists()) {
                    try {
                        // A failure to create the folder is swallowed, and the crop step then
                        // tries to write into it anyway.
                        fileTemp.mkdirs();// 创建文件夹
                    } catch (Exception e) {
                    }
                }
                bgPath = Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" +
                        GetTimeFormat.getRandTimeString() + ".jpg";
                ImageUtils.getCropHeadImageForBg(this, uri, bgPath);
            }
        } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
            //裁剪返回的图片
            x.image().bind(bg_iv, bgPath);
            try {
                // Compression and upload run off the main thread; the preview has already been
                // bound to bg_iv on the main thread before this starts.
                new Thread() {
                    public void run() {
                        // The compressed copy always uses the fixed name 0.jpg and overwrites the
                        // previous one. The cropped file at bgPath is then deleted.
                        String urlfile = Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + "/chongxinstore/0.jpg";
                        PhotoUtil.compressImage(bgPath, urlfile);
                        CxFileUtil.delete(new File(bgPath));
                        File fileTemp = new File(urlfile);

                        //保存到本地
                        Profile profileTemp = DataManager.getInstance().getProfile();
                        // Records the local path as topicPic with setProfile before the upload
                        // result is known.
                        profileTemp.setTopicPic("file://" + bgPath);
                        DataManager.getInstance().setProfile(profileTemp);
                        Map<String, File> map = new HashMap<>();
                        map.put("files", fileTemp);
                        String token = DataManager.getInstance().getToken();
                        // The session token is sent as the sid query parameter.
                        String url = "https://api.example/server/user/updatetopic?sid=" + token;

                        //开始上传
                        String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                        // A null upload result leaves the profile with only the local path set
                        // above.
                        if (uploadAvatarResult != null) {

                            try {
                                JSONObject jsonObject = new JSONObject(
                                        uploadAvatarResult);
                                // The server URL is applied only when the reply holds
                                // data.topicPic.
                                if (jsonObject.has("data")) {
                                    JSONObject dataJson = jsonObject
                                            .getJSONObject("data");
                                    if (dataJson.has("topicPic")) {
                                        String avatarUrl = dataJson
                                                .getString("topicPic");
                                        // A new Profile carrying only topicPic and headPic, both
                                        // set to the returned URL, is passed to MainAction.
                                        Profile profile = new Profile();
                                        profile.setTopicPic(avatarUrl);
                                        profile.setHeadPic(avatarUrl);
                                        MainAction.getInstance().updateProfile(
                                                profile);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ;
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
            //返回摄像头图片
            ImageUtils.getCropHeadImageForBg(this,
                    ImageUtils.getUriForFile(CXComInfoAddActivity.this, new File(bgPath)),
                    bgPath);
        }
    }
}

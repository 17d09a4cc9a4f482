/*
 * Shows and edits the user's profile: initData fills the avatar, nickname, sex, phone, address and
 * city rows from the profile cached by DataManager. Each row click opens an editor for a result,
 * or, for the avatar, asks for camera and storage permissions through an AspectJ around advice.
 * onActivityResult puts each returned value into its row and sends a Profile holding only that
 * field to MainAction.updateProfile. The avatar path runs pick or capture, then crop, then a
 * 130x130 rescale, a local save, a UI message and a background upload. The city row binds
 * CxLocationServer and shows the city it reports.
 */
package com.lorlano.smallstore.activity.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.service.CxBaseServiceConnection;
import com.lorlano.smallstore.service.CxLocationServer;
import com.lorlano.smallstore.utils.CXLogUtil;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * initData and initListeners use views that initViews looks up, so initViews must run before them.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";
    private View back;
    /**
     * Holds the decoded crop at first, then the circular version, so the bitmap shown in the
     * avatar view stays referenced by a field.
     */
    private Bitmap bmp;

    private ImageView avatar;
    private TextView nicknameTxt;
    private TextView sexTxt;
    private TextView phoneTxt;
    private TextView homeTxt;

    private View avatarView;
    private View nicknameView;
    private View sexView;
    private View phoneView;
    private View homeView;

    /**
     * Starts as the bare word "avatar". Both the gallery and camera paths replace it with the full
     * avatar.jpg path before a crop starts, and the crop branch of onActivityResult reads from it.
     */
    private String avatarName = "avatar";
    private View settingView;

    TextView locTextView;
    private CxLocationServer.SmallStoreBinder storeBinder;
    /**
     * On connection it registers a location callback. A non-null location writes the city and
     * unbinds. A null one shows a failure text and leaves the service bound.
     */
    private ServiceConnection conn=new CxBaseServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            storeBinder= (CxLocationServer.SmallStoreBinder) service;
            CxLocationServer cxLocationServer=storeBinder.getService();

            cxLocationServer.setOnLocationCallback(new CxLocationServer.LocationCallback() {
                @Override
                public void onLocation(AMapLocation location) {
                    if(location!=null){
                        locTextView.setText(location.getCity() );
                        // Unbinding after the first fix means each tap on the location row gives
                        // one bind and one city update.
                        unbindService(conn);//定位成功后,即使注销
                    }else{
                        //返回null,定位失败
                        locTextView.setText("定位失败，请手动输入地址");
                        CXLogUtil.e(" null de location");
                    }
                }
            });
        }
    };
    /**
     * Static, so all instances share them. The join point is built once in the static block, and
     * the annotation is filled in on the first permission request.
     */
    private static JoinPoint.StaticPart cameraPermissionJoinPoint;
    private static Annotation cameraPermissionAnnotation;

    static {
        initJoinPoints();
    }
    // 权限切面织入所需的连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("ProfileActivity.java", ProfileActivity.class);
        // Describes execution of the private void requestCameraPermission(int type); the modifier
        // string "2" is java.lang.reflect.Modifier.PRIVATE. The signature here must change along
        // with the method.
        cameraPermissionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "requestCameraPermission", "com.lorlano.smallstore.activity.setting.ProfileActivity", "int", "type", "", "void"), 213);
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_settings_profile);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.header_left);
        back.setOnClickListener(this);
        avatarView = findViewById(R.id.avatar_layout);
        nicknameView = findViewById(R.id.nickname_layout);
        sexView = findViewById(R.id.sex_layout);
        phoneView = findViewById(R.id.phone_layout);
        homeView = findViewById(R.id.home_layout);
        settingView = findViewById(R.id.settings_layout);
        locTextView = (TextView) findViewById(R.id.loc_tv);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        homeView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        avatar        = (ImageView) findViewById(R.id.avatar);
        nicknameTxt  = (TextView) findViewById(R.id.editor);
        sexTxt      = (TextView) findViewById(R.id.sex);
        phoneTxt     = (TextView) findViewById(R.id.phone);
        homeTxt     = (TextView) findViewById(R.id.home);
    }

    @Override
    protected void initData() {
        // With no cached profile, every row keeps its layout default.
        Profile profile = DataManager.getInstance().getProfile();
        if (profile != null) {
            if(profile.getAvatar() != null) {
                String urlPic = profile.getAvatar();
                // With the memory cache off, each bind loads from the source again, which matters
                // because a new local avatar is written to the same path.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.avatar)
                        .setCircular(true)
                        .setUseMemCache(false)
                        .build();
                x.image().bind(avatar, urlPic, imageOptions);
            }

            nicknameTxt.setText(profile.getNickname());
            setSexText(profile.getSex());
            phoneTxt.setText(profile.getMobile());
            homeTxt.setText(profile.getAddress());
            locTextView.setText(profile.getCity());
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.loc_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bindLorlanoService();
            }
        });
    }

    private void bindLorlanoService() {
        // Placeholder text that the location callback replaces with the city or a failure message.
        locTextView.setText("正在定位...");
        Intent intent = new Intent(this, CxLocationServer.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and onServiceConnected in conn
        // then sets up the callback.
        bindService(intent, conn,BIND_AUTO_CREATE);
    }

    private void setSexText(int sex) {
        // Only 2 maps to female; 0, 1 or any other value shows male, so sex 2 shows "女" and sex 5
        // shows "男".
        sexTxt.setText((sex == 2) ? "女"  : "男");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back each time an editor or settings screen
        // closes.
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.my);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the stored row views; the location row is wired
        // separately in initListeners.
        if(v == back) {
            finish();
        } else if(v == avatarView) {
            new AlertDialog.Builder(this)
                    .setItems(R.array.picture_picker, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 leads to the gallery and 1 to the camera, matching the type
                            // check in requestCameraPermissionBody. Any other index does nothing.
                            if (which == 0) {
                                requestCameraPermission(0);
                            } else if (which == 1) {
                                requestCameraPermission(1);
                            }
                        }
                    }).create().show();
        } else if(v == nicknameView) {
            Intent intent = new Intent(this, EditorActivity.class);
            // The "from" values 1, 2 and 3 pick the field. The editor's answer comes back as the
            // "result" extra under the matching request code.
            intent.putExtra("from", 1);
            intent.putExtra("title", this.getResources().getString(R.string.nickname));
            startActivityForResult(intent, Consts.REQUEST_CODE_NICKNAME);
        } else if(v == sexView) {
            startActivityForResult(new Intent(this, SexActivity.class), Consts.REQUEST_CODE_SEX);
        } else if(v == phoneView) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("title", this.getResources().getString(R.string.phone));
            startActivityForResult(intent, Consts.REQUEST_CODE_PHONE);
        } else if(v == homeView) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("from", 3);
            intent.putExtra("title", this.getResources().getString(R.string.home));
            startActivityForResult(intent, Consts.REQUEST_CODE_HOME);
        } else if(v == settingView) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }
    /**
     * The body does no picking itself: it wraps the call in a join point and a closure and hands
     * them, with this annotation, to TimPermissionAspect.aroundJointPoint. The real work sits in
     * requestCameraPermissionBody, which is reached only through ProfileActivityCameraClosure.run.
     */
    @Permission({ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA})
    private void requestCameraPermission(int type){
        try {
            // This activity is passed as both this and target, with the int boxed as the single
            // argument.
            JoinPoint point = Factory.makeJP(cameraPermissionJoinPoint, this, this, Conversions.intObject(type));
            // The state order {activity, boxed type, join point} must match the indexes that
            // ProfileActivityCameraClosure.run reads.
            ProceedingJoinPoint proceedingJoinPoint = new ProfileActivityCameraClosure(new Object[]{this,Conversions.intObject(type),point}).linkClosureAndJoinPoint(69648);
            Annotation annotation = cameraPermissionAnnotation;
            // The reflective lookup runs only while the static cache is empty; later calls reuse
            // the stored annotation.
            if(annotation==null){
                annotation= ProfileActivity.class.getDeclaredMethod("requestCameraPermission",new Class[]{Integer.TYPE}).getAnnotation(Permission.class);
                cameraPermissionAnnotation=annotation;
            }
            TimPermissionAspect.aspectOf().aroundJointPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // rethrow throws the original throwable itself, checked or not. The throw keyword is
            // only there so this line type-checks.
            throw rethrow(throwable);
        }
    }
    /**
     * Type 0 opens the gallery. Any other type records the fixed avatar.jpg path in avatarName
     * before starting the camera, so the capture result can crop that same file.
     */
    static final void requestCameraPermissionBody(ProfileActivity activity,int type,JoinPoint joinPoint){
        if(type == 0 ){
            ImageUtils.pickImage(activity);
        } else {
            activity.avatarName = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/chongxinstore/avatar/avatar.jpg";
            ImageUtils.getImageFromCameraForBg(activity,activity.avatarName);
        }
    }

    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        // Shows a toast only; no avatar step follows.
        T.showShort(this, "授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        T.showShort(this, "授权失败,请在设置打开权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code, so the rows stay
        // unchanged.
        if(resultCode == RESULT_OK) {
            if(requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    File avatarDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/chongxinstore/avatar/");
                    // A failed or throwing mkdirs is swallowed here, and writing the crop into the
                    // directory would then fail later.
                    if(!avatarDir.exists()){
                        try {
                            avatarDir.mkdirs();
                        } catch (Exception e) {
                        }
                    }
                    avatarName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/chongxinstore/avatar/avatar.jpg";
                    // The crop goes to avatarName, which the REQUEST_CODE_CROP_IMAGE branch below
                    // reads back.
                    ImageUtils.getCropGoodsImageForBg(this, uri, avatarName);
                    Log.i(TAG, "onActivityResult: "+avatarName);
                }
            }
            //如果是截取图片---》设置头像
            else if(requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                try {
                    final File avatarFile = new File(avatarName);
                    // Reads the crop output from avatarName; in both the gallery and camera paths
                    // this is the fixed avatar.jpg path.
                    FileInputStream fis = new FileInputStream(avatarFile);
                    bmp = BitmapFactory.decodeStream(fis);
                    fis.close();

                    //压缩图片为130*130用作头像
                    Bitmap tmp = ImageUtils.getScaleImage(bmp, 130, 130);
                    // If external storage is not mounted, nothing changes: no row update, cache
                    // write or upload.
                    boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
                    if(sdCardExist){
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/chongxinstore/avatar/avatar.jpg");
                        // Overwrites avatar.jpg with the 130x130 copy. Since avatarFile names that
                        // same path, the upload below sends the scaled image.
                        ImageUtils.saveBitmapToFile(tmp, file);

                        // The circle is made from tmp before tmp is recycled; recycling first
                        // would leave createCircleImage reading a recycled bitmap.
                        Bitmap targetBitmap = ImageUtils.createCircleImage(tmp);

                        bmp.recycle();
                        tmp.recycle();

                        bmp = targetBitmap;

                        avatar.setImageBitmap(bmp);
                        Profile cachedProfile = DataManager.getInstance().getProfile();
                        // The cached profile now points at the local file, so the next initData
                        // shows it even before the upload answers.
                        cachedProfile.setAvatar(file.getAbsolutePath());
                        DataManager.getInstance().setProfile(cachedProfile);
                        // Message id 10020 carries the local avatar path to other screens.
                        MainAction.getInstance().sendUIMessage(10020,cachedProfile.getAvatar());

                        Map<String,File> map =new HashMap<String, File>();
                        map.put("files",avatarFile);
                        // The upload runs on a worker thread because Android forbids network
                        // access on the main thread.
                        new Thread(){
                            @Override
                            public void run() {
                                // The token is sent as the sid query parameter.
                                String sid= DataManager.getInstance().getToken();
                                String url = "https://sev.store.example/server/upload/files/avatar?sid="+sid;
                                String uploadAvatarResult = UploadUtil.postFile(url,map);
                                if(uploadAvatarResult!=null){
                                    try {
                                        JSONObject jsonObject = new JSONObject(uploadAvatarResult);
                                        // Expects {"data":[{"photo":"..."}]} and uses only the
                                        // first element. A missing key, an empty array or a null
                                        // response leaves the server profile unchanged.
                                        if(jsonObject.has("data")){
                                            JSONArray avatarJsonArray = jsonObject.getJSONArray("data");
                                            if(avatarJsonArray!=null&&avatarJsonArray.length()>0){
                                                String avatarUrl = ((JSONObject)avatarJsonArray.get(0)).getString("photo");
                                                CXLogUtil.d("ProfileActivity","avatarUrl:"+avatarUrl);
                                                Profile profile = new Profile();
                                                profile.setAvatar(avatarUrl);
                                                // Called from the worker thread with a Profile
                                                // holding only the uploaded avatar URL.
                                                MainAction.getInstance().updateProfile(profile);

                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON is logged and dropped; the local avatar
                                        // stays in place.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // Crops the captured photo in place, with avatarName as both the source (through a
                // Uri from ImageUtils.getUriForFile) and the destination.
                ImageUtils.getCropGoodsImageForBg(this, ImageUtils.getUriForFile(this,new File(avatarName)), avatarName);

            } else if(requestCode == Consts.REQUEST_CODE_NICKNAME) {
                String nickname = data.getStringExtra("result");
                nicknameTxt.setText(nickname);
                Profile profile = new Profile();
                profile.setNickname(nickname);
                MainAction.getInstance().updateProfile(profile);

            } else if(requestCode == Consts.REQUEST_CODE_SEX) {
                // A missing "sex" extra falls back to the cached value. Unlike the text fields,
                // this branch also writes the cached profile directly.
                int sex = data.getIntExtra("sex", DataManager.getInstance().getProfile().getSex());
                DataManager.getInstance().getProfile().setSex(sex);
                Profile profile = new Profile();
                profile.setSex(sex);
                MainAction.getInstance().updateProfile(profile);
                setSexText(sex);

            } else if(requestCode == Consts.REQUEST_CODE_PHONE) {
                String phone = data.getStringExtra("result");
                phoneTxt.setText(phone);
                Profile profile = new Profile();
                profile.setMobile(phone);
                MainAction.getInstance().updateProfile(profile);

            } else if(requestCode == Consts.REQUEST_CODE_HOME) {
                String home = data.getStringExtra("result");
                homeTxt.setText(home);
                Profile profile = new Profile();
                profile.setAddress(home);
                MainAction.getInstance().updateProfile(profile);
            }
            else if(requestCode == Consts.REQUEST_CODE_LOC){
                // The returned text becomes the city, both in the row and in the update sent to
                // MainAction.
                String home = data.getStringExtra("result");
                locTextView.setText(home);
                Profile profile = new Profile();
                profile.setCity(home);
                MainAction.getInstance().updateProfile(profile);
            }
        }
    }

   /**
    * Any "null" substring counts as failure. Otherwise the last character is dropped, so "abcX"
    * becomes "abc", shown and sent as the city. An empty string makes the end index -1, and
    * substring then throws outside the try.
    */
   public void logMsg(String str){
       //判断定位的城市
        if(str.contains("null")){
            // Only a hint, so it is visible only while the row has no text.
            locTextView.setHint("定位失败，请稍后重新尝试");
        }else{
            final String city=str.substring(0,str.length()-1);
            try {
                if (locTextView != null) {
                    locTextView.setText(city);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            //更新到服务器
            Profile profile = new Profile();
            profile.setCity(city);
            MainAction.getInstance().updateProfile(profile);
        }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}

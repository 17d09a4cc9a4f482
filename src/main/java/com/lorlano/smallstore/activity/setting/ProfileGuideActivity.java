/*
 * Sets up a first profile: the user types a nickname and may pick an avatar from the gallery or
 * camera, then taps done to save a new Profile locally, push it through MainAction and reload it.
 * The screen is registered with RuntimeInfo.uiHandler while it lives, and it moves to MainActivity
 * only when onRefresh gets a Message whose what is 10014.
 */
package com.lorlano.smallstore.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.StringUtils;

import java.io.File;

public class ProfileGuideActivity extends BaseActivity implements OnUIRefresh {
    private static final String TAG = "ProfileGuideActivity";
    private EditText nickNameEditor;
    private Bitmap bmp;
    private String avatarUrl;
    private ImageView avatarView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.profile_guide);
    }

    @Override
    protected void initViews() {
        // Paired with unRegister in onDestroy, so onRefresh stops reaching this activity once it
        // is destroyed.
        RuntimeInfo.uiHandler.register(this);
        nickNameEditor = (EditText) findViewById(R.id.editor);
        // Drawable alpha runs from 0 to 255, so 26 leaves the field background at about 10%
        // opacity.
        nickNameEditor.getBackground().setAlpha(26);
        avatarView = (ImageView) findViewById(R.id.avatar);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ProfileGuideActivity.this)
                        .setItems(R.array.picture_picker, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("which:" + which);
                                // Item 0 opens the gallery and item 1 the camera; any other index
                                // does nothing.
                                if(which == 0) {
                                    ImageUtils.pickImage(ProfileGuideActivity.this);
                                } else if(which == 1) {
                                    ImageUtils.getImageFromCamera(ProfileGuideActivity.this, avatarUrl);
                                }
                            }
                        }).create().show();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // An empty nickname makes the tap do nothing: no save, no update and no
                    // message.
                    if(!StringUtils.isEmpty(nickNameEditor.getText().toString())) {
                        Profile profile = new Profile();
                        // Count is an inner class, so it needs an enclosing Profile instance;
                        // attaching it keeps the new profile's count non-null.
                        Profile.Count count = profile.new Count();
                        profile.setCount(count);
                        profile.setNickname(nickNameEditor.getText().toString());
                        profile.setAvatar(avatarUrl);
                        // The order is local save, then server update through MainAction, then a
                        // reload from DataManager.
                        DataManager.getInstance().saveProfile(profile);
                        MainAction.getInstance().updateProfile(profile);
                        //跳转到主页面
                        DataManager.getInstance().loadProfile();
                    }


            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down, matching the register call in initViews.
        RuntimeInfo.uiHandler.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView)findViewById(R.id.header_title)).setText(R.string.profile);
        // Hides the header back button, which leaves done as the only on-screen way forward.
        findViewById(R.id.header_left).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(Object obj) {
        if(obj instanceof Message) {
            Message msg = (Message) obj;
            // Message 10014 opens MainActivity and finishes this screen; 10015 is received and
            // left without action.
            if(msg.what == 10014) {
                Intent intent = new Intent(RuntimeInfo.context, MainActivity.class);
                startActivity(intent);
                finish();
            } else if(msg.what == 10015) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // Every OK result recycles the previous bitmap before the request code is checked.
            if(bmp != null) {
                bmp.recycle();
            }
            if(requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    // The crop output is named "avatar.jpg".
                    ImageUtils.getCropImage(this, uri, "avatar.jpg");
                }
            } else if(requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {

            } else if(requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // Crops the photo stored as avatar.jpg in the app's external cache directory.
                ImageUtils.getCropImage(this, Uri.fromFile(new File(getExternalCacheDir(), "avatar.jpg")), "avatar.jpg");
            }
        }
    }
}

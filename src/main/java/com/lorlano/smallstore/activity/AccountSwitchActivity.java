/*
 * Lists the operator profiles stored through DataManager and lets the user add a new account,
 * switch to a stored one or delete one. Adding opens a username and password dialog that fills the
 * account field. Tapping a row rebuilds the account field from the credentials stored for that
 * uid. Both paths post to "/user/login" through MyUtils.postNewServer. The reply comes back as an
 * EventBus NetResult on the main thread, and only while the activity is between onStart and
 * onStop. handleReturnObj then reads the shared type field to decide whether to keep a new account
 * on this screen (0) or make the tapped one current and close (1).
 */
package com.lorlano.smallstore.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.AccountSwitchAdapter;
import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.LoginResultInfos;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.OperProf;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.lorlano.smallstore.view.noscrollview.NoScrollListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号切换
 */
public class AccountSwitchActivity extends BaseActivity implements OnUIRefresh {

    private ImageView headBackIv;

    private TextView headTitleTv;
    private TextView headMsgTv;
    private NoScrollListView listView;

    /**
     * Backing list shared with switchAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<Profile> profileList;

    private AccountSwitchAdapter switchAdapter;

    private TextView nodataTv;
    /**
     * Reused by both the add dialog and the delete dialog; each opening replaces it with a fresh
     * builder.
     */
    CustomDialog.Builder builder;
    private EditText userNameEditor, passwordEditor;
    /**
     * Credentials of the latest login request. handleReturnObj reads it when the reply arrives to
     * persist what was sent, so a second request before that reply replaces what gets saved.
     */
    private Account account;
    /**
     * Selects the reply handling. It is 0 when the request came from the add dialog and 1 when it
     * came from tapping a row, and it is set just before each request is sent.
     */
    private int type = 0;
    OperProf operProf;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_account_list);
    }

    @Override
    protected void initViews() {

        headBackIv = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);

        headTitleTv.setText("账号切换");

        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("添加");

        listView = (NoScrollListView) findViewById(R.id.account_list);
        nodataTv = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initData() {
        profileList = new ArrayList<>();
        switchAdapter = new AccountSwitchAdapter(this, profileList);
        listView.setAdapter(switchAdapter);
        // A tap marks the row's checkbox and logs in again as that account. The stored password
        // string is copied unchanged, without the suffix-and-hash step that loginIn applies to
        // typed input.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                CheckBox userCb = (CheckBox) view.findViewById(R.id.userCb);
                userCb.setVisibility(View.VISIBLE);
                userCb.setSelected(true);

                // Looks up the stored profile by the uid of the row at this position, so the list
                // order must match profileList.
                operProf = DataManager.getInstance().getProById(profileList.get(position).getUid());

                account = new Account();
                account.setUsername(operProf.getAccount().getUsername());
                account.setPassword(operProf.getAccount().getPassword());
                account.setPlatform("android");
                account.setSystemversion(RuntimeInfo.sysVersion);
                account.setVersion("1.0.0");
                type = 1;
                getNetLogin();
            }

        });
        // A long press asks before deleting the account. The button labelled 确定 is the one
        // registered as negative, and its handler performs the deletion; the positive one only
        // closes.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final View contentView = LayoutInflater.from(AccountSwitchActivity.this).inflate(R.layout.dialog_normal_layout, null);
                contentView.findViewById(R.id.msg_tv).setVisibility(View.GONE);
                builder = new CustomDialog.Builder(AccountSwitchActivity.this);
                builder.setTitle("删除账号");
                builder.setMessage("是否确定删除该账号?");
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes by uid from storage, then clears the list before reloading,
                        // because getNewAcount only appends. Without the clear, every remaining
                        // profile would be listed twice.
                        DataManager.getInstance().deleteAccountId(profileList.get(position).getUid());
                        profileList.clear();
                        T.showShort(AccountSwitchActivity.this, "删除成功");
                        getNewAcount();

                        dialog.dismiss();
                    }
                });

                builder.createView(contentView).show();

                // Returning true consumes the long press, so the list does not also deliver a
                // click that would start a login for the same row.
                return true;
            }
        });

        getNewAcount();
    }

    /**
     * Builds the add-account dialog. The views with ids message and remark serve as the username
     * and password fields that loginIn later reads.
     */
    private void addAccountInfo() {

        View view = LayoutInflater.from(this).inflate(R.layout.dia_account_switch_nor, null);
        userNameEditor = (EditText) view.findViewById(R.id.message);
        passwordEditor = (EditText) view.findViewById(R.id.remark);

        builder = new CustomDialog.Builder(this);
        builder.setTitle("账号登录");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Marks the coming reply as an add before sending, so a type left at 1 by an
                // earlier row tap does not turn it into a switch.
                type = 0;
                loginIn();

                dialog.dismiss();
            }
        });

        builder.createView(view).show();
    }

    @Override
    protected void initListeners() {

        headBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAccountInfo();
            }
        });
    }

    /**
     * Makes a stored OperProf the active session. It saves its account, token and profile, plus a
     * User built from the profile with the uid cast to int, then closes the screen.
     */
    void doLogAga(OperProf op) {

        DataManager.getInstance().saveAccount(op.getAccount());
        String token = op.getToken();
        DataManager.getInstance().saveToken(token);

        DataManager.getInstance().saveProfile(op.getProfile());
        User user = new User();
        user.setUid((int) op.getProfile().getUid());
        user.setAvatar(op.getProfile().getAvatar());
        user.setNickname(op.getProfile().getNickname());
        user.setRole(op.getProfile().getRole());
        DataManager.getInstance().saveUser(user);
        T.showShort(getApplicationContext(), "切换成功");
        finish();

    }

    /**
     * Appends whatever storage holds and never clears, so callers must clear profileList first. A
     * null result leaves the list as it is, and showNoData still runs to set visibility.
     */
    private void getNewAcount() {

        List<Profile> profiles = DataManager.getInstance().getOperProfiles();

        if (profiles != null) {

            profileList.addAll(profiles);
            switchAdapter.notifyDataSetChanged();
        }

        showNoData();
    }

    /**
     * Turns the dialog input into an Account. The fixed suffix is appended to the typed password
     * and the result goes through StringUtils.getMD5Str, so the request carries that digest and
     * not the typed text. Empty fields are not checked and are sent as they are.
     */
    void loginIn() {

        String name = userNameEditor.getText().toString();

        String pwd = passwordEditor.getText().toString();
        pwd += "gsdef";
        pwd = StringUtils.getMD5Str(pwd);

        account = new Account();
        account.setUsername(name);
        account.setPassword(pwd);
        account.setPlatform("android");
        account.setSystemversion(RuntimeInfo.sysVersion);
        account.setVersion("1.0.0");

        getNetLogin();
    }

    /**
     * Builds the login JSON from the account field and posts it with this activity passed both as
     * context and as the tag. onMessage matches the reply against that tag.
     */
    private void getNetLogin() {

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("username", account.getUsername());
            jsObj.put("password", account.getPassword());
            jsObj.put("clientid", account.getClientid());
            jsObj.put("platform", account.getPlatform());
            jsObj.put("version", account.getVersion());
            jsObj.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyUtils.postNewServer(this, jsObj, "/user/login", this);
    }

    /**
     * Runs on the main thread, so the handler can update views directly. The equals check drops
     * NetResult events meant for other subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetResult event) {

        if (event.obj.equals(this)) {

            handleReturnObj(event.apiString, event.resultString);
        }
    }

    /**
     * Acts only on "/user/login" replies whose state is 0; other states do nothing. An add (type
     * 0) stores the account with its token and profile, appends the profile to the list and saves
     * the User, but keeps the screen open. A switch (type 1) updates the stored entry for that
     * uid, sets the token and profile as current, saves the User and finishes.
     */
    void handleReturnObj(String urlStr, String resultStr) {

        if (urlStr.equals("/feed/topics")) {


        } else if (urlStr.equals("/user/login")) {

            Gson gson = new Gson();
            // resultStr must be a non-empty JSON object, because Gson returns null for empty input
            // and the next line calls a method on the result.
            LoginResultInfos loginResultInfos = gson.fromJson(resultStr, LoginResultInfos.class);
            // 保存或更新本地账户list
            if (loginResultInfos.getState() == 0) {

                if (type == 0) {

                    String token = loginResultInfos.getToken();
                    DataManager.getInstance().saveOperAccount(account, token, loginResultInfos.getData());
                    profileList.add(loginResultInfos.getData());
                    switchAdapter.notifyDataSetChanged();
                    showNoData();

                    User user = new User();
                    user.setUid((int) loginResultInfos.getData().getUid());
                    user.setAvatar(loginResultInfos.getData().getAvatar());
                    user.setNickname(loginResultInfos.getData().getNickname());
                    user.setRole(loginResultInfos.getData().getRole());
                    DataManager.getInstance().saveUser(user);
                    T.showShort(getApplicationContext(), "添加成功");
                } else {

                    String token = loginResultInfos.getToken();
                    DataManager.getInstance().updataAccountId(loginResultInfos.getData().getUid(), account, token, loginResultInfos.getData());
                    DataManager.getInstance().saveToken(token);
                    DataManager.getInstance().saveProfile(loginResultInfos.getData());

                    User user = new User();
                    user.setUid((int) loginResultInfos.getData().getUid());
                    user.setAvatar(loginResultInfos.getData().getAvatar());
                    user.setNickname(loginResultInfos.getData().getNickname());
                    user.setRole(loginResultInfos.getData().getRole());
                    DataManager.getInstance().saveUser(user);
                    T.showShort(getApplicationContext(), "切换成功");
                    finish();
                }


            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if a subscriber registers twice, so registration is skipped when it is
        // already in place.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {

        // After this point, replies that arrive while the screen is stopped are not delivered to
        // this activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh(Object obj) {

    }

    /**
     * Shows the list when profileList has entries and the no-data text otherwise. For example,
     * deleting the last account leaves size 0, which hides the list and shows the text.
     */
    void showNoData() {

        String textStr = "您还没有添加帐号！";

        nodataTv.setText(textStr);

        if (profileList.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            nodataTv.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);

            nodataTv.setVisibility(View.VISIBLE);
        }
    }

}

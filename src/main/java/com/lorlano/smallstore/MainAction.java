/*
 * Acts as the app's singleton logic hub for account actions. start launches a worker looper
 * thread. Messages sent before init finishes are queued, then replayed to the worker handler. The
 * network methods post JSON through HttpUtils and parse the reply with Gson. When the reply's
 * state is 0, they persist data through DataManager or CachedData. Each then reports a result code
 * and a prompt string through sendUIMessage. start must run first, since every callback reads
 * RuntimeInfo.context for its strings.
 */
package com.lorlano.smallstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.LoadProfileResult;
import com.lorlano.smallstore.bean.LoginResultInfos;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.bean.ValidateResultInfo;
import com.lorlano.smallstore.data.CachedData;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.StringUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAction {
    private static final String TAG = "MainAction";
    private static MainAction instance;

    /**
     * Holds messages passed to sendMessage while isInitialized is still false; init replays them
     * to the worker handler.
     */
    private ConcurrentLinkedQueue<Message> listPendingMessage = new ConcurrentLinkedQueue<Message>();

    /**
     * Set by MainThread.run before init is called, so it is bound to that thread's looper.
     */
    private MainHandler mainHandler;
    private MainThread mainThread;


    /**
     * Filled by the first getContext call and kept after that; login writes SharedPreferences
     * through it, so it must be set before a login succeeds.
     */
    Context context;

    private MainAction() {

    }

    /**
     * Runs on the MainThread after its handler is set. It loads stored data, marks the runtime
     * initialized, replays the queue, and creates the UI handler if none exists. The flag is set
     * before the replay, so sendMessage calls from then on go straight to the handler instead of
     * the queue.
     */
    public void init() {
        DataManager.getInstance().loadDataFromDb();
        RuntimeInfo.isInitialized.set(true);
        //发送初始化完成前积压的消息
        for (Message msg : listPendingMessage) {
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }
        // A Handler built with no arguments binds to the calling thread's looper, which here is
        // the MainThread's.
        if (RuntimeInfo.uiHandler == null) {
            RuntimeInfo.uiHandler = new UIHandler();
        }

        // Picks code 10008 when a token is already stored and 10000 when none is.
        if (DataManager.getInstance().getToken() != null) {
            Message.obtain().what = 10008;
        } else {
            Message.obtain().what = 10000;
        }
    }


    /**
     * 开始逻辑框架
     *
     * @param context
     */
    public void start(Context context) {
        // Stored globally because every network callback reads resources from RuntimeInfo.context.
        RuntimeInfo.context = context;
        // The thread prepares its looper, creates the MainHandler and then calls init.
        mainThread = new MainThread();
        mainThread.start();
    }

    /**
     * Creates the single instance lazily, on the first call.
     */
    public static MainAction getInstance() {
        if (instance == null) {
            instance = new MainAction();
        }

        return instance;
    }

    /**
     * Keeps the first context it is given; later calls ignore ctx and return the stored one.
     */
    public Context getContext(Context ctx) {
        if (context == null) {
            context = ctx;
        }
        return context;
    }

    public void setMainHandler(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public MainHandler getMainHandler() {
        return this.mainHandler;
    }

    private void initReceiver() {
        //暂无
    }

    /**
     * The message's what value selects the action in MainHandler.handleMessage. Before init
     * completes, the message waits in the queue instead. The method always returns true.
     */
    public boolean sendMessage(Message msg) {
        if (RuntimeInfo.isInitialized.get()) {
            mainHandler.sendMessage(msg);
        } else {
            listPendingMessage.add(msg);
        }

        return true;
    }

    /**
     * 发送消息到UI线程进行处理
     *
     * @param what 操作标识
     * @param obj  参数对象
     */
    public void sendUIMessage(int what, Object obj) {
        // Requires init to have created RuntimeInfo.uiHandler, which passes the message to every
        // registered listener.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        RuntimeInfo.uiHandler.sendMessage(msg);
    }

    //********************************
    //实现UI操作
    //********************************
    public void sendUIMessage(int what, Object obj, int arg1, int arg2) {
        // Same as above, but also carries two int arguments for the listeners.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        RuntimeInfo.uiHandler.sendMessage(msg);
    }

    /**
     * Same as above, but attaches a Bundle as the message data.
     */
    public void sendUIMessage(int what, Object obj, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.setData(bundle);
        RuntimeInfo.uiHandler.sendMessage(msg);
    }

    /**
     * Posts the account as JSON. A reply with state 0 gives 10008 and a success prompt. Any other
     * reply gives 10009 with the server's errormsg or a generic data-error string.
     */
    public void login(final Account account, final boolean isFirst) {
        HttpUtils.getInstance().sendData(RuntimeInfo.context,
                "https://api.shop.example/server/user/login",
                new Gson().toJson(account),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        error.printStackTrace();
                        // Uses the failure content when present and the network-disconnect string
                        // otherwise. This is sent whatever isFirst is.
                        sendUIMessage(10009, content != null ? content : RuntimeInfo.context.getResources().getString(R.string.network_disconnect));
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // These defaults mean an empty response reports 10009 with the disconnect
                        // prompt.
                        int what = 10009;
                        String prompt = RuntimeInfo.context.getResources().getString(R.string.network_disconnect);
                        if (!StringUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            LoginResultInfos loginResultInfos = gson.fromJson(response, LoginResultInfos.class);
                            if (loginResultInfos.getState() == 0) {
                                what = 10008;
                                //保存账户信息到数据库中
                                DataManager.getInstance().saveAccount(account);
                                prompt = RuntimeInfo.context.getResources().getString(R.string.login_succeed);
                                String token = loginResultInfos.getToken();
                                // Saves the token and profile, then a User built from the
                                // profile's uid, avatar, nickname and role; the uid is narrowed
                                // with an int cast.
                                DataManager.getInstance().saveToken(token);
                                DataManager.getInstance().saveProfile(loginResultInfos.getData());
                                User user = new User();
                                user.setUid((int) loginResultInfos.getData().getUid());
                                user.setAvatar(loginResultInfos.getData().getAvatar());
                                user.setNickname(loginResultInfos.getData().getNickname());
                                user.setRole(loginResultInfos.getData().getRole());
                                DataManager.getInstance().saveUser(user);
                                // Copies the same four fields into the private "userInfo"
                                // preferences; commit writes them synchronously.
                                SharedPreferences.Editor editor = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
                                editor.putString("userNickname",loginResultInfos.getData().getNickname());
                                editor.putString("userAvatar",loginResultInfos.getData().getAvatar());
                                editor.putInt("userID", (int) loginResultInfos.getData().getUid());
                                editor.putInt("userRole",loginResultInfos.getData().getRole());
                                editor.commit();
                            } else if (loginResultInfos.getErrormsg() != null) {
                                //通过接口返回错误信息
                                prompt = loginResultInfos.getErrormsg();
                            } else {
                                //通过resource中的字符串返回
                                prompt = RuntimeInfo.context.getResources().getString(R.string.network_data_error);
                            }
                        }

                        // With isFirst false, no onSuccess outcome reaches the UI, not even an
                        // error.
                        if (isFirst) {
                            //只有首次登录，才走这一步，这么做的目的是为了防止自动登录带来的提示信息
                            sendUIMessage(what, prompt);
                        }
                    }
                }
        );
    }

    //修改密码
    public void modifyPwd(String oldPwd, String newPwd) {
        // Sends the old and new password, with the stored token as sid. Success gives 10016 and
        // any other outcome gives 10017. If building the JSON throws, only the stack trace is
        // printed and no request or UI message follows.
        try {
            JSONObject jo = new JSONObject();
            jo.put("password", oldPwd);
            jo.put("newpassword", newPwd);
            HttpUtils.getInstance().sendData(RuntimeInfo.context,
                    "https://api.shop.example/server/user/changepwd?sid=" + DataManager.getInstance().getToken(),
                    jo.toString(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            error.printStackTrace();
                            sendUIMessage(10017, content != null ? content : RuntimeInfo.context.getResources().getString(R.string.network_disconnect));
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            int what = 10017;
                            String prompt = RuntimeInfo.context.getResources().getString(R.string.network_disconnect);
                            if (!StringUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                BaseResult modifyPwdResult = gson.fromJson(response, BaseResult.class);
                                if (modifyPwdResult.getState() == 0) {
                                    what = 10016;
                                    //保存账户信息到数据库中
                                    Account account = DataManager.getInstance().getAccount();
                                    // Requires a stored account; its password is replaced so saved
                                    // credentials match the server.
                                    account.setPassword(newPwd);
                                    DataManager.getInstance().saveAccount(account);
                                    prompt = RuntimeInfo.context.getResources().getString(R.string.modify_pwd_succeed);
                                } else if (modifyPwdResult.getErrormsg() != null) {
                                    //通过接口返回错误信息
                                    prompt = modifyPwdResult.getErrormsg();
                                } else {
                                    //通过resource中的字符串返回
                                    prompt = RuntimeInfo.context.getResources().getString(R.string.network_data_error);
                                }
                            }
                            // Unlike login, every outcome is reported.
                            sendUIMessage(what, prompt);
                        }
                    }
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取验证码逻辑
     *
     * @param validateInfo
     */
    public void getValidateCode(ValidateInfo validateInfo) {
        // The sid query is added only when a token is stored, so the code can be requested before
        // logging in.
        String sidQuery = "";
        String token = DataManager.getInstance().getToken();
        if (token != null) {
            sidQuery = "?sid=" + token;
        }
        HttpUtils.getInstance().sendData(RuntimeInfo.context,
                "https://api.shop.example/server/user/getcode" + sidQuery,
                new Gson().toJson(validateInfo),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        error.printStackTrace();
                        // Always reports the disconnect string and ignores the failure content.
                        sendUIMessage(10003, RuntimeInfo.context.getResources().getString(R.string.network_disconnect));
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        int what = 10003;
                        String prompt = RuntimeInfo.context.getResources().getString(R.string.network_disconnect);
                        if (!StringUtils.isEmpty(response)) {
                            Gson validateGson = new Gson();
                            ValidateResultInfo validateResultInfo = validateGson.fromJson(response, ValidateResultInfo.class);
                            if (validateResultInfo.getState() == 0) {
                                // On success the returned data is cached, and register later reads
                                // its token from the cache.
                                what = 10002;
                                //保存验证信息到缓存数据区
                                CachedData.getInstance().setValidateInfo(validateResultInfo.getData());
                            } else if (validateResultInfo.getErrormsg() != null) {
                                prompt = validateResultInfo.getErrormsg();
                            } else {
                                prompt = RuntimeInfo.context.getResources().getString(R.string.network_data_error);
                            }
                        }
                        sendUIMessage(what, prompt);
                    }
                }
        );
    }

    public void register(final Account account) {
        String registerUrl = "https://api.shop.example/server/user/register";
        // Requires a prior successful getValidateCode, because the cached validate info must be
        // non-null. Its token becomes the request's sid.
        final String token = CachedData.getInstance().getValidateInfo().getToken();
        registerUrl += "?sid=" + token;
        HttpUtils.getInstance().sendData(RuntimeInfo.context,
                registerUrl,
                new Gson().toJson(account),//将用户信息转发为JSON
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        error.printStackTrace();
                        // Forwards the failure content as is, which may be null.
                        sendUIMessage(10006, content);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        int what = 10006;
                        String prompt = RuntimeInfo.context.getResources().getString(R.string.network_disconnect);
                        if (!StringUtils.isEmpty(response)) {
                            Gson resultGson = new Gson();
                            LoginResultInfos registerResultInfo = resultGson.fromJson(response, LoginResultInfos.class);
                            if (registerResultInfo.getState() == 0) {
                                // Success gives 10005; every other outcome gives 10006.
                                what = 10005;
                                prompt = RuntimeInfo.context.getResources().getString(R.string.register_succeed);
                                //保存账户信息到数据库中
                                DataManager.getInstance().saveAccount(account);//写入数据库
                                DataManager.getInstance().saveProfile(registerResultInfo.getData());
                                // The token saved for later requests is the verification token,
                                // not one taken from the reply.
                                DataManager.getInstance().saveToken(token);
                            } else if (registerResultInfo.getErrormsg() != null) {
                                //通过接口返回错误信息
                                prompt = registerResultInfo.getErrormsg();
                            } else {
                                //通过resource中的字符串返回
                                prompt = RuntimeInfo.context.getResources().getString(R.string.network_data_error);
                            }
                        }
                        sendUIMessage(what, prompt);
                    }
                });
    }

    public void updateProfile(final Profile profile) {
        String token = DataManager.getInstance().getToken();
        // With no stored token, nothing is sent and no UI message is posted.
        if (token != null) {
            HttpUtils.getInstance().sendData(RuntimeInfo.context,
                    "https://api.shop.example/server/user/update?sid=" + token,
                    new Gson().toJson(profile),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            error.printStackTrace();
                            // Forwards the failure content unchanged under code 10015.
                            sendUIMessage(10015, content);
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            int what = 10015;
                            String prompt = RuntimeInfo.context.getResources().getString(R.string.network_disconnect);
                            if (!StringUtils.isEmpty(response)) {
                                Gson resultGson = new Gson();
                                LoadProfileResult updateProfileResultInfo = resultGson.fromJson(response, LoadProfileResult.class);
                                if (updateProfileResultInfo.getState() == 0) {
                                    // Success gives 10014; every other outcome gives 10015.
                                    what = 10014;
                                    prompt = RuntimeInfo.context.getResources().getString(R.string.update_profile_succeed);
                                    //保存资料信息到数据库中
                                    updateProfileResultInfo.getData().setCompany(DataManager.getInstance().getProfile().getCompany());
                                    DataManager.getInstance().saveProfile(updateProfileResultInfo.getData());//写入数据库
                                } else if (updateProfileResultInfo.getErrormsg() != null) {
                                    //通过接口返回错误信息
                                    prompt = updateProfileResultInfo.getErrormsg();
                                } else {
                                    //通过resource中的字符串返回
                                    prompt = RuntimeInfo.context.getResources().getString(R.string.network_data_error);
                                }
                            }
                            sendUIMessage(what, prompt);
                        }
                    });
        }
    }
}

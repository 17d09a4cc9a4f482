/*
 * Runs on the MainThread's looper and maps message codes to MainAction calls. Code 10001 requests
 * a verification code, 10004 registers, and 10007 logs in with isFirst true. Code 10008 shows
 * msg.obj as a short toast, and other codes are ignored.
 */
package com.lorlano.smallstore;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorlano.smallstore.bean.Account;
import com.lorlano.smallstore.bean.ValidateInfo;
import com.lorlano.smallstore.utils.StringUtils;

/**
 * 核心逻辑类
 */
public class MainHandler extends Handler{

    private static final String TAG="MainHandler";

    @Override
    public void handleMessage(Message msg) {
       int action=msg.what;
        switch (action){
            //验证码状态获取
            case 10001:
                ValidateInfo validateInfo= (ValidateInfo) msg.obj;
                MainAction.getInstance().getValidateCode(validateInfo);
                break;
            //用户注册
            case 10004:
                Account account= (Account) msg.obj;
                MainAction.getInstance().register(account);
                break;
            //用户登录
            case 10007:
                // Reuses the variable declared under 10004, since all switch cases share one
                // scope.
                account= (Account) msg.obj;
                MainAction.getInstance().login(account, true);
                break;
            //自动登录信息
            case 10008:
                if (!StringUtils.isEmpty((String)msg.obj)){

                }
                Toast.makeText(RuntimeInfo.context,(String)msg.obj,Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

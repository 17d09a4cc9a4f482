/*
 * Password-change form. The save button checks that all three fields are non-empty, that the new
 * password is 6 to 16 characters, and that it matches the confirmation. It then passes MD5 hashes
 * of the old and new passwords, each with the same fixed suffix appended, to MainAction.modifyPwd.
 * The outcome arrives asynchronously in onRefresh, which is registered with Utils in initViews and
 * removed in onDestroy; messages 10016 and 10017 carry text that is shown as a toast.
 */
package com.lorlano.smallstore.activity.setting;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlano.smallstore.MainAction;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.RuntimeInfo;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.StringUtils;
import com.lorlano.smallstore.utils.Utils;

public class ModifyPwdActivity extends BaseActivity implements OnUIRefresh {
	private ImageView mHeaderLeft;
	private TextView headTitleTv;
	private TextView headMsgTv;
	private EditText oldPwdEditor;
	private EditText newPwdEditor;
	private EditText confirmEditor;
	private Button bttonSave;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_modify_pwd);
    }

    @Override
    protected void initViews() {
    	// Must run before any request is made so that replies from modifyPwd can reach onRefresh.
    	Utils.registerUIHandler(this);
        mHeaderLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("修改密码");
        headMsgTv.setText("保存");
        oldPwdEditor = (EditText)findViewById(R.id.old_pwd);
        newPwdEditor = (EditText)findViewById(R.id.new_pwd);
        confirmEditor  = (EditText)findViewById(R.id.confirm_pwd);
        bttonSave = (Button)findViewById(R.id.confirm_save_tv);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
		mHeaderLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEditor.getText().toString().trim();
		        String newPwd =  newPwdEditor.getText().toString().trim();
		        String confirmPwd =  confirmEditor.getText().toString().trim();
				// All three values are trimmed first, so whitespace-only fields fall through to
				// the empty-value toast.
				if(!StringUtils.isEmpty(oldPwd)&&!StringUtils.isEmpty(newPwd)&&!StringUtils.isEmpty(confirmPwd)){
		                // Length is measured after trimming: "abc12" (5) is rejected, "abc123" (6)
		                // passes, and 17 characters is rejected.
		                if(newPwd.length()>16||newPwd.length()<6){
		                    Toast.makeText(RuntimeInfo.context, R.string.hint_pwd_wrong, Toast.LENGTH_SHORT).show();
		                }else if(!newPwd.equals(confirmPwd)){
		                	Utils.Toast("两次密码输入不一致！");
		                }else{
		                	// The same suffix is appended to both passwords, so the old and new
		                	// hashes are built the same way.
		                	String salt = "gsdef";
		                   	MainAction.getInstance().modifyPwd(StringUtils.getMD5Str(oldPwd+salt),StringUtils.getMD5Str(newPwd+salt));
		               
		                }
   
				}else {
					Utils.Toast("请不要提交空值!");
				}
			}
		});
		
	}
    
    @Override
	protected void onDestroy() {
    	// Unregistered before super.onDestroy so no further reply is delivered to a finishing
    	// screen.
    	Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
    
	@Override
	public void onRefresh(Object obj) {
		if(obj != null && (obj instanceof Message)){
			Message msg = (Message)obj;
			// Only these two codes show a toast, and msg.obj is expected to be a String; all other
			// codes are ignored.
			if(msg.what == 10016 || msg.what == 10017){
				Utils.Toast((String)msg.obj);
			}
		}
		
	}
}

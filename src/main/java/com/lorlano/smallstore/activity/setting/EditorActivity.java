/*
 * Single-field text editor that is started for a result: the caller passes a "title" and a "from"
 * code, the field is prefilled from the stored profile for that code, and the trimmed text is sent
 * back under the "result" extra with RESULT_OK. initData closes the screen when "title" is missing
 * or "from" is absent. Only code 2 gets phone-number validation before the result is returned.
 */
package com.lorlano.smallstore.activity.setting;

import android.content.Intent;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.utils.T;

public class EditorActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Header text from the "title" extra, applied in onResume.
	 */
	private String title;
	private int from;
	private View back;
	private TextView doneView;
	private EditText editor;
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_editor);
	}
	@Override
	protected void initViews() {
		back = findViewById(R.id.header_left);
		back.setOnClickListener(this);
		doneView = (TextView)findViewById(R.id.header_right);
		doneView.setOnClickListener(this);
		Profile profile = DataManager.getInstance().getProfile();
		editor =(EditText) findViewById(R.id.editor);
		// Read here directly from the intent, so the prefill below does not depend on the value
		// initData stores.
		from = getIntent().getIntExtra("from", -1);
		// 1: nickname, 2: mobile, 3: address
		if(from==1){	
			editor.setText(profile.getNickname());
		}else if(from==2){
			editor.setText(profile.getMobile());
		}else if(from==3){
			editor.setText(profile.getAddress());
		}
		// Puts the cursor after any prefilled text so typing continues at the end.
		Selection.setSelection(editor.getText(), editor.getText().length());
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent!=null&&intent.hasExtra("title")){
			title = intent.getStringExtra("title");
			from = intent.getIntExtra("from",-1);
			// -1 is the getIntExtra default, so it means the caller sent no "from" code.
			if(from==-1)finish();
		}else finish();
		
	}

	@Override
	protected void initListeners() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		TextView titleTxt = (TextView) findViewById(R.id.header_title);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(title);
		doneView.setVisibility(View.VISIBLE);
		doneView.setText(R.string.done);
	}
	
	/** 
     * 验证手机号码 
     *  
     * @param mobiles 
     * @return 是否为合法手机号码 
     */  
	public boolean isMobileNO(String mobiles) {  
        // For example "13812345678" matches, while "10012345678" fails on its second digit and a
        // 10-digit number fails on length.
        String telRegex = "[1][123456789]\\d{9}";// "[1]"代表第1位为数字1，"[123456789]"代表第二位可以为1～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        if (TextUtils.isEmpty(mobiles)) {
			return false;
		}else{
			return mobiles.matches(telRegex);  
		}
    }  
	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}else if(v==doneView){
			String result = editor.getText().toString().trim();
			// Whitespace-only input counts as empty because of the trim above.
			if(TextUtils.isEmpty(result)){
				T.showShort(getApplicationContext(), "请勿提交空值");
			}else if(from==2&&!isMobileNO(result)){
				T.showShort(getApplicationContext(), "请输入正确的电话号码");			
			}else {
	        	Intent intent = new Intent();
	        	intent.putExtra("result", result);
	        	// The caller reads the trimmed text from the "result" extra of this intent.
	        	setResult(RESULT_OK,intent);
	        	finish();
			}
		}

	}
}

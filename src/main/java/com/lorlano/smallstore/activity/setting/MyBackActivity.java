/*
 * Feedback form. The post button trims the text and rejects empty input with a toast. Otherwise it
 * sends a JSON body with type 0 and the content to "/feedback/save" through MyUtils.postToServer,
 * passing this activity as the reply callback. onRefresh shows a success toast when the returned
 * Bundle's apiName is "save".
 */
package com.lorlano.smallstore.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBackActivity extends BaseActivity implements OnUIRefresh {
	private ImageView mHeaderLeft;
	private TextView headTitleTv;
	private TextView headMsgTv;
	private EditText edittext;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_back);
	}

	@Override
	protected void initViews() {
		edittext = (EditText) findViewById(R.id.back_edit);
		mHeaderLeft = (ImageView) findViewById(R.id.header_left);
		headTitleTv = (TextView) findViewById(R.id.header_title);
		headMsgTv = (TextView) findViewById(R.id.header_right);
		headTitleTv.setText("关于宠信小店");
		headMsgTv.setText("保存");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {

		findViewById(R.id.post_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edittext.getText().toString().trim();
				// Because of the trim, whitespace-only input counts as empty and is never posted.
				if (content.isEmpty()) {
					T.showShort(getApplicationContext(), "请勿提交空值");
				} else {
					postServer(content);
				}
			}
		});

		mHeaderLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	protected void postServer(String content) {
		JSONObject jsObj = new JSONObject();
		try {
			// The type is always 0 from this screen; only the content varies.
			jsObj.put("type", 0);
			jsObj.put("content", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The final argument hands this activity to postToServer as the OnUIRefresh that receives
		// the reply.
		MyUtils.postToServer(MyBackActivity.this, jsObj, null, "/feedback/save",
				this);
	}

	@Override
	public void onRefresh(Object obj) {
		// Only Bundle replies are handled; any other object is ignored without feedback.
		if (obj != null && obj instanceof Bundle) {
			Bundle bundleTemp = (Bundle) obj;
			String apiName = bundleTemp.getString("apiName");
			bundleTemp.getString("apiContent");
			// Only this apiName shows the success toast; other names do nothing.
			if (apiName.equals("save")) {
				T.showShort(getApplicationContext(), "提交成功");
			}
		}
	}

}

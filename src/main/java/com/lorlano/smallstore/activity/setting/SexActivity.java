/*
 * Sex picker that starts from the profile's stored value and marks the choice with a hook on the
 * boy or girl row. When save is tapped it hands the chosen value back to the caller under the sex
 * extra; the profile itself is not written here.
 */
package com.lorlano.smallstore.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.db.DataManager;

/**
 * 性别设置
 */
public class SexActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private View back;
	private View girlLayout;
	private View boyLayout;
	/**
	 * Current choice, 1 for boy and 2 for girl, seeded from the profile in initData and changed by
	 * row taps.
	 */
	private int index;
	private TextView saveView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_sex);
	}

	@Override
	protected void initViews() {
		back = findViewById(R.id.header_left);
		saveView = (TextView) findViewById(R.id.header_right);
		saveView.setOnClickListener(this);
		girlLayout = findViewById(R.id.girl_layout);
		boyLayout = findViewById(R.id.boy_layout);

		back.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		boyLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		index =DataManager.getInstance()
				.getProfile().getSex();
		refresh(index);
	}

	@Override
	protected void initListeners() {
	}

	private void refresh(int index) {
		View girlHookView = findViewById(R.id.girl_hook);
		View boyHookView = findViewById(R.id.boy_hook);
		// Only 2 shows the girl hook; 1, 0 or any other value shows the boy hook.
		if (index == 2) {
			girlHookView.setVisibility(View.VISIBLE);
			boyHookView.setVisibility(View.GONE);
		} else {
			girlHookView.setVisibility(View.GONE);
			boyHookView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setVisibility(View.VISIBLE);
		title.setText( R.string.sex);
		saveView.setVisibility(View.VISIBLE);
		saveView.setText(R.string.save);
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setResult, so the caller gets the default RESULT_CANCELED and no
		// sex extra.
		if (v == back) {
			finish();
		} else if (v == boyLayout) {
			// 男
			refresh(1);
			index = 1;
		} else if (v == girlLayout) {
			refresh(2);
			// 女
			index = 2;
		} else if (v == saveView) {
			Intent intent = new Intent();
			// The caller reads the choice from this extra; with no row tapped it is still the
			// profile's original value.
			intent.putExtra("sex", index);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}


}

/*
 * Lets the user write a store notice and post it to "/company/announcement". The save button
 * rejects text that is empty after trimming. The reply comes back as a NetResult event on the main
 * thread while the activity is between onStart and onStop, and only events whose obj is this
 * activity are handled. An announcement reply shows a toast and closes the screen.
 */
package com.lorlano.smallstore.activity.info;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CXCompNoticeActivity extends BaseActivity {
    @BindView(R.id.header_left)
    ImageView fanhui6;
    @BindView(R.id.header_title)
    TextView headTitleTv;
    @BindView(R.id.header_right)
    TextView headMsgTv;
    @BindView(R.id.tv_content)
    EditText tvContent;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_comp_notice);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Sets the header text and uses views that initViews has already bound.
        headTitleTv.setText("公告信息");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("保存");
    }

    @Override
    protected void initListeners() {


    }

    @OnClick({R.id.header_left, R.id.header_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.header_right:
                saveNotice();
                break;
            default:
                break;
        }
    }

    private void saveNotice() {
        String noticeStr = tvContent.getText().toString().trim();
        // Whitespace-only text trims to empty and counts as missing.
        if (noticeStr.isEmpty()) {
            T.showShort(getApplicationContext(), "请填写公告");
        } else {
            saveInfo();
        }

    }

    private void saveInfo() {
        JSONObject jsObj = new JSONObject();
        try {
            // The text is read and trimmed again here rather than passed in from saveNotice.
            jsObj.put("notice", tvContent.getText().toString().trim());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/company/announcement", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects.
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
        // Events tagged with other screens are ignored.
        if (event.obj.equals(this)) {
            handleReturnObj(event.apiString, event.resultString);
        }
    }

    void handleReturnObj(String apiName, String apiResult) {
        // apiResult is not read, so every reply for this API counts as success.
        if (apiName.equals("/company/announcement")) {
            T.showShort(getApplicationContext(), "发布成功");
            finish();
        }
    }
}

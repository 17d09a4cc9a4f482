/*
 * Shows one of two HTML documents bundled in the app's assets in a WebView. The "type" Intent
 * extra picks which one, and gotoActivity builds that Intent for callers. The header title is set
 * to match but then hidden, and only the back arrow is wired up.
 */
package com.lorlano.smallstore.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;

public class ShowProcal extends BaseActivity {

    private TextView headerTitle;
    private ImageView headerLeft;

    private TextView contentTv;

    private int type;

    private WebView webView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_show_procal);
    }

    @Override
    protected void initViews() {

        // With no "type" extra this defaults to 0, the user agreement.
        type = getIntent().getIntExtra("type", 0);

        headerLeft = (ImageView) findViewById(R.id.header_left);
        headerTitle = (TextView) findViewById(R.id.header_title);

        contentTv = (TextView) findViewById(R.id.cont_tv);

        webView = (WebView) findViewById(R.id.ysxy_web);

        // Only 0 picks the agreement; 1 or any other value loads the privacy policy.
        if(type==0){
            headerTitle.setText("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }else{
            headerTitle.setText("隐私权政策");
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        }
        // Hidden right after being set, so the title text is never seen.
        headerTitle.setVisibility(View.GONE);

        // These settings are applied after loadUrl has been called, with JavaScript enabled and
        // wide-viewport fitting with zoom controls.
        webView.getSettings().setJavaScriptEnabled(true); //支持js

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {

        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Puts the type into the Intent that initViews reads back.
     */
    public static void gotoActivity(Activity con,int type){
        Intent intent = new Intent(con,ShowProcal.class);
        intent.putExtra("type",type);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

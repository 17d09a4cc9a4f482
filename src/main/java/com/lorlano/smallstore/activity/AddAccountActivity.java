/*
 * Declares an activity whose four BaseActivity hooks are empty, so it sets no layout and binds no
 * views.
 */
package com.lorlano.smallstore.activity;

import com.lorlano.smallstore.activity.base.BaseActivity;

/**
 * 添加账号
 */
public class AddAccountActivity extends BaseActivity {

    @Override
    protected void setContentView() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

}

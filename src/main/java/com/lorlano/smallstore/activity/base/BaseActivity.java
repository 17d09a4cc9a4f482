/*
 * Fixes the setup order for subclasses: layout first, then views, data and listeners, so each step
 * can use what the earlier steps prepared.
 */
package com.lorlano.smallstore.activity.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initViews();
        initData();
        initListeners();
    }

    protected abstract void setContentView();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();
}

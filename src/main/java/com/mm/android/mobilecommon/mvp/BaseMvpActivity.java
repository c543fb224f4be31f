package com.mm.android.mobilecommon.mvp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets up a screen in a fixed order: layout, views, presenter, then data.
 */
public abstract class BaseMvpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initView();
        initPresenter();
        initData();
    }

    protected abstract void initLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initPresenter();
}

/*
 * Shows the device_synchronize_local_help layout as a static screen whose only handled interaction
 * is the title bar's left image, which closes the activity.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.nmsslite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

public class SynchronzieLocalHelp extends BaseMvpActivity implements View.OnClickListener {
    @Override
    protected void initLayout() {
        setContentView(R.layout.device_synchronize_local_help);
    }

    @Override
    protected void initView() {
        ImageView imgLeft = findViewById(R.id.title_left_image);
        // The left title image is restyled as a close icon and wired to this activity's onClick,
        // which finishes on that view id.
        imgLeft.setBackgroundResource(R.drawable.common_title_close);
        imgLeft.setOnClickListener(this);
    }

    /**
     * Neither data loading nor a presenter is needed, so these lifecycle hooks stay empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks from any other view id fall through with no effect.
            case R.id.title_left_image:
                finish();
                break;
        }
    }
}

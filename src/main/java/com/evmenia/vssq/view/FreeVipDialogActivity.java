/*
 * Shows a dialog after membership is activated, filling in the remaining days of the current user
 * from UserManager; the OK button only closes it.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.UserManager;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.UserInfo;

/**
 * 会员激活后弹出: 恭喜获得免费会员
 */
public class FreeVipDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_free_vip);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no user, or with 0 or fewer remaining days, the days text is left as the layout
        // sets it.
        if (userInfo != null && userInfo.getRemain_days() > 0) {
            ((TextView) findViewById(R.id.free_vip_days)).setText(getString(R.string.g_free_vip_days, userInfo.getRemain_days()));
        }
        findViewById(R.id.free_vip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

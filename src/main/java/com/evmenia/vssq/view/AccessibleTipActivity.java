/*
 * Shows a tip screen over the accessibility settings, with the app's name filled into the
 * g_accessible_tip text; the OK button only closes this screen, so the settings list below it can
 * be seen again.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * 打开无障碍设置时盖在上面的提示: 告诉用户在列表里找到本应用并开启服务
 */
public class AccessibleTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_accessible_tip);
        ((TextView) findViewById(R.id.accessible_tip_text)).setText(
                getString(R.string.g_accessible_tip, getString(R.string.app_name)));
        findViewById(R.id.accessible_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

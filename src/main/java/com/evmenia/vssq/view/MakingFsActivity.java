/*
 * Shows a notice after a new clone is installed, putting the app_name extra into the g_making
 * text; the OK button only closes it.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * 新分身装好后的提示页(OPPO): 正在制作新版本
 */
public class MakingFsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_making);
        String appName = getIntent().getStringExtra("app_name");
        ((TextView) findViewById(R.id.making_text)).setText(getString(R.string.g_making, appName));
        findViewById(R.id.making_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

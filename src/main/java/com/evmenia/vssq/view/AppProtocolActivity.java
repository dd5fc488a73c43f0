/*
 * Shows the user agreement. Agreeing writes a flag for this version through AdConfig and, when the
 * caller passed from = 2, goes on to UserDefinedActivity. Either button closes the screen.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core.AdConfig;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;

/**
 * 用户协议: 同意后继续(from = 2 时去制作分身)
 */
public class AppProtocolActivity extends Activity implements View.OnClickListener {

    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_protocol);
        // A missing extra gives 0, which, like any value other than 2, only closes the screen
        // after agreeing.
        from = getIntent().getIntExtra("from", 0);
        findViewById(R.id.protocol_agree).setOnClickListener(this);
        findViewById(R.id.protocol_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.protocol_agree) {
            // 本版本已同意, AdConfig.needProtocol 不再要求
            AdConfig.putBoolean("protocol_" + SettingsApplication.getInstance().getVersionName(), false);
            if (from == 2) {
                startActivity(new Intent(this, UserDefinedActivity.class));
            }
        }
        // Disagreeing writes nothing, so the flag for this version stays as it was.
        finish();
    }
}

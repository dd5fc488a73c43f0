/*
 * Shows the version name and optional update message from the launching intent, then either starts
 * the download through AppUpdater or closes. The update button disables itself once pressed, and
 * onDestroy always calls AppUpdater.release.
 */
package com.evmenia.vssq.subsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmenia.vssq.R;

import app.core.AppUpdater;

/**
 * Offers the newer version found by the personal center (extras downLoadPath, version,
 * update_msg); "update" downloads and installs it through AppUpdater.
 */
public class NewVersionActivity extends Activity implements View.OnClickListener {

    private String downLoadPath;
    private TextView updateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        // Read once in onCreate and kept, because onClick needs it later; a missing extra leaves
        // it null, and that null is what goes to AppUpdater.startUpdate.
        downLoadPath = getIntent().getStringExtra("downLoadPath");
        String version = getIntent().getStringExtra("version");
        String updateMsg = getIntent().getStringExtra("update_msg");

        ((TextView) findViewById(R.id.new_version_name)).setText("发现新版本：" + version);
        // Without update_msg, the layout's own text stays.
        if (updateMsg != null) {
            ((TextView) findViewById(R.id.new_version_msg)).setText(updateMsg);
        }
        updateView = (TextView) findViewById(R.id.new_version_update);
        updateView.setOnClickListener(this);
        findViewById(R.id.new_version_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_version_update:
                // Disabled before the download starts so a second tap cannot start another;
                // nothing here enables it again.
                updateView.setEnabled(false);
                updateView.setText("正在下载…");
                AppUpdater.startUpdate(this, downLoadPath);
                break;
            case R.id.new_version_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy whether or not a download was ever started.
        AppUpdater.release();
        super.onDestroy();
    }
}

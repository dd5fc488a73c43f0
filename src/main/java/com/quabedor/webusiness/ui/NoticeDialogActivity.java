/*
 * Fills the title and content views straight from the intent extras. Only the close button writes
 * the closed flag; leaving by back finishes the screen without writing it.
 */
package com.quabedor.webusiness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmenia.vssq.R;

import app.core.KeyConstants;
import app.core.SpUtil;

/**
 * Shows the current notice that LocalAdService stored (extras notice_title and notice_content).
 * Closing it records the notice as closed, so it is not shown again until a new notice arrives.
 */
public class NoticeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_dialog);

        Intent intent = getIntent();
        TextView titleView = (TextView) findViewById(R.id.tv_notice_title);
        TextView contentView = (TextView) findViewById(R.id.tv_notice_content);
        // A missing extra shows an empty text view.
        titleView.setText(intent.getStringExtra("notice_title"));
        contentView.setText(intent.getStringExtra("notice_content"));

        findViewById(R.id.btn_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key comes from KeyConstants, so which notice the flag covers depends on that
                // key, not on this screen.
                SpUtil.put(NoticeDialogActivity.this, KeyConstants.getNoticeClosedKey(), true);
                finish();
            }
        });
    }
}

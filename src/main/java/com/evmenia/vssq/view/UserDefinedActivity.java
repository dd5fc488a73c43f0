/*
 * Makes a new clone. On the make button it picks the first launcher entry that has a number and
 * whose package is not installed, applies the typed name, and stores the entry in
 * SettingsApplication as the downloading app. It then posts AppEvent action 2 and closes.
 */
package com.evmenia.vssq.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.core.LauncherAppStore;
import app.core.IoUtils;
import app.core.ToastUtil;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 制作分身: 取桌面上第一个还没装的分身, 用户可以给它起名, 然后交给桌面去下载
 */
public class UserDefinedActivity extends Activity {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_user_defined);
        nameView = (EditText) findViewById(R.id.et_space_name);
        findViewById(R.id.tv_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSpace();
            }
        });
    }

    private void makeSpace() {
        LauncherApp app = findSpaceToMake();
        // Null means there was no list or every numbered entry is already installed; the toast
        // then speaks of the five-clone limit, and the screen closes without posting anything.
        if (app == null) {
            ToastUtil.show("最多安装五个哟，太多了手机会累~");
            finish();
            return;
        }
        String name = nameView.getText().toString().trim();
        // A blank or all-space name keeps the entry's own name.
        if (!TextUtils.isEmpty(name)) {
            app.setName(name);
        }
        // 桌面收到事件2后, 按这个分身的编号请求下载地址
        SettingsApplication.getInstance().setDownloadingApp(app);
        SettingsApplication.getInstance().setDownloading(true);
        // Both SettingsApplication values are set before the post, so a subscriber that handles
        // the event at once already sees them.
        AppEvent event = new AppEvent();
        event.setAction(2);
        EventBus.getDefault().post(event);
        finish();
    }

    private LauncherApp findSpaceToMake() {
        ArrayList<LauncherApp> apps = new LauncherAppStore().getApps();
        if (apps != null) {
            for (LauncherApp app : apps) {
                // Entries without a number are skipped, and list order decides which clone is
                // made: with the first numbered entry installed, the second numbered one is
                // chosen.
                if (!TextUtils.isEmpty(app.getNumber()) && !IoUtils.isPackageInstalled(this, app.getPck())) {
                    return app;
                }
            }
        }
        return null;
    }
}

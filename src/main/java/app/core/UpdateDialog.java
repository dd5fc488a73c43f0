/*
 * Asks whether to install a new version. The caller must set the update info before a confirm
 * click, or confirm just closes the dialog. Outside taps do not close it, but back does, since
 * cancelable keeps its default.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evmenia.vssq.R;
import com.evmenia.vssq.bean.UMengVersionUpdataInfo;

/**
 * 推送来的新版本提示, 确认后下载安装
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private UMengVersionUpdataInfo updateInfo;

    public UpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_g_update_info);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.update_info_cancel).setOnClickListener(this);
        findViewById(R.id.update_info_confirm).setOnClickListener(this);
    }

    public void setUpdateInfo(UMengVersionUpdataInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(View v) {
        // Only confirm with the info set starts AppUpdater with the download URL, and every click
        // then closes the dialog.
        if (v.getId() == R.id.update_info_confirm && updateInfo != null) {
            AppUpdater.startUpdate(activity, updateInfo.getDownloadUrl());
        }
        dismiss();
    }
}

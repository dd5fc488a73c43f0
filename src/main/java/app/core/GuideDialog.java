/*
 * A titleless dialog that names an app and offers to open that package's system app-details
 * screen. setPackage and setAppName supply the two values, which need to be set before the dialog
 * is shown, because onStart builds the message from appName and the settings button uses
 * packageName.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * 分身的权限引导: 提示用户到该分身的应用设置里开启权限
 */
public class GuideDialog extends Dialog implements View.OnClickListener {

    private String packageName;
    private String appName;
    private TextView messageView;

    public GuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_g_guide);
        messageView = (TextView) findViewById(R.id.guide_message);
        findViewById(R.id.guide_cancel).setOnClickListener(this);
        findViewById(R.id.guide_setting).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so a new app name set before a later show is picked
        // up.
        messageView.setText("为了“" + appName + "”能正常打开，请在它的应用设置中开启所需权限");
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_setting) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            // NEW_TASK lets the start succeed even when the dialog's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        // Either button closes the dialog.
        dismiss();
    }
}

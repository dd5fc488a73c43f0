/*
 * Keeps the activity it was built with and at most one AlertDialog, replacing the shown one on
 * each call.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the notice dialogs that answer a status code. "113100" means the installed version is the
 * newest one.
 */
public class DialogHelper {

    private Activity activity;
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows msg, or the text of the code when msg is empty.
     */
    public void showDialog(String code, String msg) {
        // Nothing is shown without an activity or while it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Example: code "113100" with an empty msg shows the newest-version text; any other code
        // with an empty msg shows the generic failure text; a non-empty msg is always shown as
        // given.
        String text = msg;
        if (StringUtils.isEmpty(text)) {
            if ("113100".equals(code)) {
                text = "当前已是最新版本";
            } else {
                text = "操作失败，请稍后再试";
            }
        }
        // Dismissing the previous dialog keeps only one on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}

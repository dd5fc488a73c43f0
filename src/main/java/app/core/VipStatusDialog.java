/*
 * Shows a member's remaining days and expiry date in a dialog. The constructor only stores the two
 * values. onCreate, which runs when the dialog is first shown, inflates dialog_g_vip, writes both
 * values into its text views and wires the confirm button to close it.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * 会员状态提示: 剩余天数和有效期
 */
public class VipStatusDialog extends Dialog {

    /**
     * Both fields are read only in onCreate. The dialog therefore shows the values passed to the
     * constructor, for example 30 and a date string, giving "会员剩余天数：30天".
     */
    private int remainDays;
    private String validTime;

    public VipStatusDialog(Context context, int remainDays, String validTime) {
        super(context);
        this.remainDays = remainDays;
        this.validTime = validTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_g_vip);
        ((TextView) findViewById(R.id.vip_remain_days)).setText("会员剩余天数：" + remainDays + "天");
        ((TextView) findViewById(R.id.vip_valid_time)).setText("有效期至：" + validTime);
        // Confirm only dismisses the dialog; nothing else reacts to it.
        findViewById(R.id.vip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

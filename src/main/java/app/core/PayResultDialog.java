/*
 * An untitled dialog whose icon, message, title choice and confirm action are fixed at
 * construction and applied in onCreate.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * 支付结果：图标、提示文字和确定按钮
 */
public class PayResultDialog extends Dialog {

    private String message;
    private int iconRes;
    private View.OnClickListener confirmListener;
    private boolean success;

    /**
     * @param confirmListener 点确定时调用，可为 null；之后对话框关闭
     * @param success         支付成功时为 true，标题显示“支付成功”
     */
    public PayResultDialog(Context context, String message, int iconRes, View.OnClickListener confirmListener, boolean success) {
        // Only stores the values, because the views exist only after onCreate sets the layout.
        super(context);
        this.message = message;
        this.iconRes = iconRes;
        this.confirmListener = confirmListener;
        this.success = success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView for the no-title feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_result);
        ((ImageView) findViewById(R.id.iv_pay_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.tv_pay_title)).setText(success ? R.string.pay_success_title : R.string.pay_result_title);
        ((TextView) findViewById(R.id.tv_pay_message)).setText(message);
        // Confirm runs the caller's listener first and then always dismisses, so the listener need
        // not close the dialog itself.
        findViewById(R.id.tv_pay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}

/*
 * Builds a one-button notice from the h_dialog_vip layout entirely in its constructor. Touches
 * outside the dialog do not close it, so the confirm button is the only way to dismiss it.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evmenia.vssq.R;

/**
 * Tells the user that the VIP membership has been activated (the status answer had activate 1).
 */
public class VipDialog extends Dialog {

    public VipDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.h_dialog_vip);
        setCanceledOnTouchOutside(false);
        // The cast assumes h_vip_confirm in h_dialog_vip is a TextView; a different view type
        // there would throw ClassCastException here.
        TextView confirm = (TextView) findViewById(R.id.h_vip_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

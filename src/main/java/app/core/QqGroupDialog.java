/*
 * A plain dialog that sets its layout in the constructor and closes when any listed view is
 * clicked.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog built from a layout; each view whose id is listed closes it when clicked.
 */
public class QqGroupDialog extends Dialog implements View.OnClickListener {

    public QqGroupDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context);
        setContentView(layoutResID);
        for (int id : listenedItems) {
            // Ids missing from the layout are skipped, so the list may name views the layout does
            // not have.
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

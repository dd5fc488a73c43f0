/*
 * Passes the layout and clickable ids straight to CommonDialog and adds nothing of its own.
 */
package app.core;

import android.content.Context;

/**
 * The optimize result dialog (dialog_optimize_result) with the cleaning counts and a banner.
 */
public class ResultDialog extends CommonDialog {

    public ResultDialog(Context context, int layoutId, int[] clickIds) {
        super(context, layoutId, clickIds);
    }
}

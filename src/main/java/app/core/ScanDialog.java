/*
 * Passes the layout and clickable ids straight to CommonDialog and adds no behaviour of its own.
 */
package app.core;

import android.content.Context;

/**
 * The optimize screen's scanning dialog (dialog_optimize_rocket), shown while the desk waits
 * before cleaning.
 */
public class ScanDialog extends CommonDialog {

    public ScanDialog(Context context, int layoutId, int[] clickIds) {
        super(context, layoutId, clickIds);
    }
}

/*
 * A titleless Dialog built from one layout that forwards clicks of chosen child views, together
 * with itself, to a single optional listener.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one layout. The views whose ids are given report their clicks to the
 * OnViewClickListener, which may be set after the dialog is shown.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public interface OnViewClickListener {
        void onClick(CommonDialog dialog, View view);
    }

    private OnViewClickListener onViewClickListener;

    public CommonDialog(Context context, int layoutId, int[] clickIds) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        if (clickIds != null) {
            for (int id : clickIds) {
                View view = findViewById(id);
                // Ids that are not present in the layout are skipped silently.
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.onViewClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set are dropped; passing the dialog lets the listener
        // dismiss it.
        if (onViewClickListener != null) {
            onViewClickListener.onClick(this, view);
        }
    }
}

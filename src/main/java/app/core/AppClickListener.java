/*
 * These are the callbacks a launcher grid cell fires on tap and long press.
 */
package app.core;

import android.view.View;

public interface AppClickListener {
    void onAppClick(View view);

    void onAppLongClick(View view);
}

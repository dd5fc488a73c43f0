package com.evmenia.vssq.appbase;

import android.app.Activity;

/**
 * Base of the member screens; the presenters take it as their host activity (context, dialogs,
 * startActivity).
 */
public class BaseActivity extends Activity {
}

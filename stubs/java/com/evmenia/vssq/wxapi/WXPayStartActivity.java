/*
 * Stand-in for the billing screen: the WeChat Pay SDK activity (com.tencent.mm.opensdk) that the
 * real build starts to pay an order. WeChat Pay cannot be had here, so this screen never pays: it
 * answers every order as unpaid (WeChat's errCode -2, the user did not pay) with the same result
 * broadcast the real screen sends, and finishes.
 */
package com.evmenia.vssq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayStartActivity extends Activity {

    public static final String ACTION_PAY_RESULT = "com.evmenia.vssq.request_wxpay_result";

    /**
     * WeChat's BaseResp.ErrCode.ERR_USER_CANCEL: the order was not paid.
     */
    public static final int ERR_UNPAID = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent(ACTION_PAY_RESULT);
        result.putExtra("errCode", ERR_UNPAID);
        sendBroadcast(result);
        finish();
    }
}

/*
 * onClick needs a phone number for both buttons, then either requestSms asks the server for a code
 * or signIn swaps the stored user. signIn takes a snapshot of the user_info rows and GODIN_ID,
 * writes the new user, and asks NetProtocolFactory for a token. Success closes the screen and may
 * return to BuyVipActivity; failure writes the snapshot back.
 */
package com.quabedor.webusiness.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.net.bean.GetAuthSmsRequestBean;
import com.evmenia.vssq.net.bean.GetAuthSmsResponseBean;
import com.evmenia.vssq.ui.BuyVipActivity;

import app.core.ApiCallback;
import app.core.ApiClient;
import app.core.AppException;
import app.core.NetProtocolFactory;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.UserManager;
import app.core.VssqApi;

import java.util.ArrayList;

/**
 * Sign-in with the phone number and the SMS code: GetAuthSms sends the code, then the user is
 * stored in user_info (number, code as password) and its token fetched with them. A refused code
 * puts back the user signed in before. The "from" extra names the screen to go back to.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every sign-in read and write goes through this one table URI under UserManager's content
     * URI.
     */
    private static final Uri USER_URI = Uri.withAppendedPath(UserManager.CONTENT_URI, "user_info");

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        codeEdit = (EditText) findViewById(R.id.login_code);
        findViewById(R.id.login_get_code).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // Checked before the switch, so an empty number stops both getting a code and signing in.
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.login_get_code:
                requestSms(phone);
                break;
            case R.id.login_submit:
                String code = codeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    signIn(phone, code);
                }
                break;
        }
    }

    private void requestSms(String phone) {
        GetAuthSmsRequestBean body = new GetAuthSmsRequestBean();
        body.setImei(SettingsApplication.getInstance().getImei());
        body.setApp_version(SettingsApplication.getInstance().getAppVersion());
        body.setPhone_num(phone);

        new ApiClient()
                .create(VssqApi.AuthSmsApi.class)
                .getAuthSms(body)
                .enqueue(new ApiCallback<GetAuthSmsResponseBean>() {
                    @Override
                    public void onResponse(int code, GetAuthSmsResponseBean response) {
                        // Only a head with status code 000000 counts as sent; a null body, a null
                        // head or any other code shows the failure toast.
                        if (response != null && response.getHead() != null
                                && "000000".equals(response.getHead().getStatuscode())) {
                            Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "获取验证码失败，请检查手机号", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A transport failure shows the generic network error string instead.
                        Toast.makeText(LoginActivity.this, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The sign-in answers carry no account id, so the phone number keys the account (godin_id).
     */
    private void signIn(final String phone, String code) {
        // one signed-in user at a time; the one before is kept until the code is accepted
        final ArrayList<ContentValues> before = new ArrayList<ContentValues>();
        // Every current row is copied column by column into before, so onError can insert the rows
        // back as they were.
        Cursor cursor = getContentResolver().query(USER_URI, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            before.add(row);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The preference is read here, before it is overwritten below, for the same restore.
        final String godinIdBefore = PrefsStore.get().getString("GODIN_ID", null);
        // Deleting all rows first leaves exactly one user row, the new one.
        getContentResolver().delete(USER_URI, null, null);
        ContentValues values = new ContentValues();
        values.put("godin_id", phone);
        values.put("number", phone);
        values.put("password", code);
        getContentResolver().insert(USER_URI, values);
        // The row and GODIN_ID must both be in place before fetchAuthToken runs; moving these
        // writes after the call would let it start without the new user.
        PrefsStore.get().edit().putString("GODIN_ID", phone).apply();

        NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // Only the from value BuyVipActivity returns there; CLEAR_TOP with SINGLE_TOP
                // brings back an instance already on the stack instead of starting another.
                if ("BuyVipActivity".equals(getIntent().getStringExtra("from"))) {
                    Intent intent = new Intent(LoginActivity.this, BuyVipActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onError(AppException e) {
                // Only the new phone's row is removed, then the snapshot is inserted again. With
                // user A signed in and a refused code for B, the table goes from A to B and back
                // to A, and GODIN_ID returns to A. With no rows before, the table ends empty.
                getContentResolver().delete(USER_URI, "godin_id=?", new String[]{phone});
                for (ContentValues row : before) {
                    getContentResolver().insert(USER_URI, row);
                }
                // a null GODIN_ID removes it, as nobody was signed in before
                PrefsStore.get().edit().putString("GODIN_ID", godinIdBefore).apply();
                Toast.makeText(LoginActivity.this, "验证码错误或网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

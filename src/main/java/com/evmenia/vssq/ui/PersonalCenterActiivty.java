/*
 * Wires the personal center screen to PersonalCenterPresenter. onResume reloads the VIP info into
 * showVipInfo, and the three buttons open the order record, start a version check or call
 * joinQqGroup. The version check answers through the main-thread handler. The handler and
 * presenter are created in onCreate and both cleared in onDestroy, so no message reaches a
 * destroyed screen.
 */
package com.evmenia.vssq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.bean.VipInfoBean;

import app.core.AppStateChecker;
import app.core.PersonalCenterPresenter;
import app.core.PersonalCenterView;

/**
 * The personal center: the stored VIP info, the VIP order record, the version check and the QQ
 * group.
 */
public class PersonalCenterActiivty extends BaseActivity implements PersonalCenterView, View.OnClickListener {

    private PersonalCenterPresenter presenter;
    private TextView remainDaysView;
    private TextView validTimeView;

    /**
     * checkVersion answers here: 1 with a version body (kept by the presenter), 0 without one,
     * which is also the backend's answer when nothing newer exists. openUpdate then offers the
     * new version or shows the "113100" dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives while the screen is closing is dropped.
            if (isFinishing()) {
                return;
            }
            // Only what=0 with the network down is shown as a network error; for example, what=0
            // while online and any what=1 both go to openUpdate.
            if (msg.what == 0 && !AppStateChecker.isNetworkAvailable(PersonalCenterActiivty.this)) {
                Toast.makeText(PersonalCenterActiivty.this, R.string.net_erroe, Toast.LENGTH_SHORT).show();
            } else {
                presenter.openUpdate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        remainDaysView = (TextView) findViewById(R.id.pc_remain_days);
        validTimeView = (TextView) findViewById(R.id.pc_valid_time);
        findViewById(R.id.pc_vip_record).setOnClickListener(this);
        findViewById(R.id.pc_check_version).setOnClickListener(this);
        findViewById(R.id.pc_join_qqgroup).setOnClickListener(this);

        // The handler is passed in so that checkVersion can post its answer to it.
        presenter = new PersonalCenterPresenter(this, handler);
        presenter.set(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the VIP state may have changed on a screen opened from here
        presenter.loadVipInfo();
    }

    @Override
    public void showVipInfo(VipInfoBean bean) {
        // A negative remain_days counts as no membership, the same as a null bean; 0 still shows
        // as 0 days.
        if (bean != null && bean.getRemain_days() >= 0) {
            remainDaysView.setText("会员剩余天数：" + bean.getRemain_days() + "天");
            validTimeView.setText("有效期至：" + bean.getValid_time());
        } else {
            remainDaysView.setText("未开通会员");
            // Cleared so an earlier valid time does not linger after the membership is gone.
            validTimeView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pc_vip_record:
                startActivity(new Intent(this, BuyVipRecordActivity.class));
                break;
            case R.id.pc_check_version:
                presenter.checkVersion();
                break;
            case R.id.pc_join_qqgroup:
                presenter.joinQqGroup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending version answers are removed before the presenter is cleared, so handleMessage
        // never runs against a cleared presenter.
        handler.removeCallbacksAndMessages(null);
        presenter.clear();
        super.onDestroy();
    }
}

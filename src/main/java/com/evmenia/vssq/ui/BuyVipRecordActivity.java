/*
 * Asks BuyVipRecordPresenter for the user's orders in onCreate; showOrders puts them in a
 * VipRecordAdapter and shows the empty view when there are none. onDestroy clears the presenter.
 */
package com.evmenia.vssq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.net.bean.GetUserVipOrderResponseBean;

import java.util.ArrayList;

import app.core.BuyVipRecordPresenter;
import app.core.BuyVipRecordView;
import app.core.VipRecordAdapter;

/**
 * The VIP order record: the signed-in user's orders from GetUserVipOrder, one row each.
 */
public class BuyVipRecordActivity extends BaseActivity implements BuyVipRecordView {

    private BuyVipRecordPresenter presenter;
    private ListView listView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_record);
        listView = (ListView) findViewById(R.id.vip_record_list);
        emptyView = findViewById(R.id.vip_record_empty);

        presenter = new BuyVipRecordPresenter(this);
        presenter.set(this);
        presenter.fetchVipOrders();
    }

    @Override
    public void showOrders(ArrayList<GetUserVipOrderResponseBean.WareOrder> orders) {
        // A null list is treated as empty, so null shows the empty view instead of reaching the
        // adapter.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        // A new adapter is built on every call, so a repeated result replaces the rows rather than
        // adding to them.
        listView.setAdapter(new VipRecordAdapter(this, orders));
        // Set on every call, so a later non-empty result hides the empty view again.
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        presenter.clear();
        super.onDestroy();
    }
}

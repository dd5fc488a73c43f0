/*
 * Drives the VIP purchase through BuyVipPresenter. onCreate asks for the wares, and showWares
 * lists them with the first one checked. The buy button asks the presenter to make an order for
 * the checked ware, and onBuyResult keeps that order's number and starts payment. The pay-result
 * broadcast then triggers an order status query, whose answer leads to a VIP status refresh.
 * orderNumber is the state these steps share: it holds the latest order, and the receiver does
 * nothing until one exists. The receiver lives from onCreate to onDestroy, which also clears the
 * presenter.
 */
package com.evmenia.vssq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.net.bean.BuyVipWareResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipWareResponseBean;
import com.quabedor.webusiness.ui.LoginActivity;

import java.util.ArrayList;

import app.core.BuyVipPresenter;
import app.core.BuyVipView;
import app.core.PriceUtils;
import app.core.UserManager;

/**
 * Buying VIP: lists the channel's wares; buying one makes an order (signed-in users only), pays it
 * on the pay screen and then asks for the order status and the VIP status.
 */
public class BuyVipActivity extends BaseActivity implements BuyVipView, View.OnClickListener {

    private BuyVipPresenter presenter;
    private ListView wareListView;
    private TextView vipStatusView;
    private TextView orderStatusView;
    /**
     * Starts empty so the bounds check in onClick works before any wares arrive.
     */
    private ArrayList<GetVipWareResponseBean.Ware> wares = new ArrayList<>();
    /**
     * Null until onBuyResult; each new order replaces it, so a pay result is always checked
     * against the newest order.
     */
    private String orderNumber;

    /**
     * The pay screen answers with com.evmenia.vssq.request_wxpay_result; the server says whether
     * the order was paid.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up when the broadcast arrives, so a user who signed out in the meantime gets
            // no query.
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (orderNumber != null && userInfo != null) {
                presenter.queryOrderStatus(userInfo.getGodin_id(), orderNumber, userInfo.getToken());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        vipStatusView = (TextView) findViewById(R.id.buy_vip_status);
        orderStatusView = (TextView) findViewById(R.id.buy_vip_order_status);
        wareListView = (ListView) findViewById(R.id.buy_vip_wares);
        findViewById(R.id.buy_vip_buy).setOnClickListener(this);

        // Registered for the whole life of the screen and matched by the unregister in onDestroy.
        registerReceiver(payResultReceiver, new IntentFilter("com.evmenia.vssq.request_wxpay_result"));

        presenter = new BuyVipPresenter(this);
        presenter.set(this);
        presenter.fetchVipWares();
    }

    @Override
    public void showWares(ArrayList<GetVipWareResponseBean.Ware> list) {
        // A null list is swapped for an empty one, so the loop and the isEmpty check below never
        // see null.
        wares = list != null ? list : new ArrayList<GetVipWareResponseBean.Ware>();
        ArrayList<String> names = new ArrayList<>();
        for (GetVipWareResponseBean.Ware ware : wares) {
            // Each row is the category name, two spaces and the price that PriceUtils formats into
            // the rmb string; for example, category 3 gives the year name followed by that price.
            names.add(categoryName(ware.getCategory()) + "  "
                    + getString(R.string.rmb, PriceUtils.format(ware.getDiscount_price())));
        }
        // Row positions equal indexes into wares, which onClick relies on to map the checked row
        // back to a ware.
        wareListView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, names));
        if (!wares.isEmpty()) {
            // The first ware is preselected so buying needs no tap on the list; an empty list
            // leaves nothing checked, and onClick then asks for a choice.
            wareListView.setItemChecked(0, true);
        }
    }

    @Override
    public void onClick(View v) {
        // getCheckedItemPosition gives -1 when nothing is checked, which the lower bound catches;
        // the upper bound guards against a position beyond the current wares.
        int position = wareListView.getCheckedItemPosition();
        if (position < 0 || position >= wares.size()) {
            Toast.makeText(this, "请选择会员套餐", Toast.LENGTH_SHORT).show();
            return;
        }
        // buying needs a signed-in user; the sign-in screen comes back here
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "BuyVipActivity");
            startActivity(intent);
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Clears the status left by an earlier order before the new one starts.
        orderStatusView.setText("");
        // The checked ware's id goes with the user's godin_id and token; the answer arrives in
        // onBuyResult.
        presenter.buyVipWare(userInfo.getGodin_id(), wares.get(position).getWare_id(), userInfo.getToken());
    }

    @Override
    public void onBuyResult(BuyVipWareResponseBean.Body body) {
        // A null body means no order was made, and orderNumber keeps its previous value.
        if (body == null) {
            Toast.makeText(this, "获取支付订单失败，请重新点击支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before payment starts, so the pay-result broadcast queries this order.
        orderNumber = body.getOrder_number();
        presenter.startPay(body.toMap());
    }

    @Override
    public void showOrderStatus(int status) {
        // Only status 1 counts as paid; any other value, 0 included, shows as unpaid.
        if (status == 1) {
            orderStatusView.setText("支付成功");
        } else {
            orderStatusView.setText("订单未支付");
        }
        // the server has the last word on the membership
        presenter.refreshVipStatus();
    }

    @Override
    public void showVipStatus(GetUserVipStatusResponseBean.Body body) {
        // Expects a non-null body; remain_days and valid_time are joined into one line as given.
        vipStatusView.setText("会员剩余天数：" + body.getRemain_days() + "天，有效期至：" + body.getValid_time());
    }

    /**
     * Maps categories 0 to 3 to the month, quarter, half-year and year string resources; any other
     * value gives an empty name, so its row shows only the price.
     */
    private String categoryName(int category) {
        switch (category) {
            case 0:
                return getString(R.string.vip_category_month);
            case 1:
                return getString(R.string.vip_category_quarter);
            case 2:
                return getString(R.string.vip_category_half_year);
            case 3:
                return getString(R.string.vip_category_year);
            default:
                return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the presenter is cleared, so no broadcast can reach a cleared
        // presenter.
        unregisterReceiver(payResultReceiver);
        presenter.clear();
        super.onDestroy();
    }
}

/*
 * Single callback through which the presenter hands the fetched order list to the screen.
 */
package app.core;

import com.evmenia.vssq.net.bean.GetUserVipOrderResponseBean;

import java.util.ArrayList;

/**
 * View of BuyVipRecordPresenter.
 */
public interface BuyVipRecordView {

    void showOrders(ArrayList<GetUserVipOrderResponseBean.WareOrder> orders);
}

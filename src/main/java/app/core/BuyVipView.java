/*
 * Callbacks through which the VIP purchase presenter reports wares, the order made, its payment
 * status and the user's VIP status to the screen, each called once per finished request.
 */
package app.core;

import com.evmenia.vssq.net.bean.BuyVipWareResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipWareResponseBean;

import java.util.ArrayList;

/**
 * View of BuyVipPresenter.
 */
public interface BuyVipView {

    /**
     * wares is null when the fetch failed.
     */
    void showWares(ArrayList<GetVipWareResponseBean.Ware> wares);

    /**
     * body is null when no order was made.
     */
    void onBuyResult(BuyVipWareResponseBean.Body body);

    /**
     * 1 paid, anything else not paid (0 also for errors).
     */
    void showOrderStatus(int status);

    void showVipStatus(GetUserVipStatusResponseBean.Body body);
}

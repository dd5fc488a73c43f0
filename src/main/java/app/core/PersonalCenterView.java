/*
 * One callback through which the presenter hands the VIP details to the screen.
 */
package app.core;

import com.evmenia.vssq.bean.VipInfoBean;

/**
 * View of PersonalCenterPresenter.
 */
public interface PersonalCenterView {

    void showVipInfo(VipInfoBean bean);
}

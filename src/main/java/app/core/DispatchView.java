package app.core;

/**
 * 授权码页面（LauncherActivity、DispatchAdsActivity）给 AuthKeyPresenter 的回调
 */
public interface DispatchView {

    /**
     * 授权状态：4369 已授权，8738 需输入授权码，其它为网络异常
     */
    void setStatus(int status);

    /**
     * 订单查询结果：1 已支付（附授权码），0 未支付
     */
    void setStatus(int result, String key);

    /**
     * 授权码激活成功
     */
    void onKeyChecked();

    /**
     * 购买提示消息
     */
    void showMessage(String message);
}

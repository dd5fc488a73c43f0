/*
 * Loads the current user's VIP purchase history and hands it to the held BuyVipRecordView. Nothing
 * is sent when UserManager has no user. Otherwise the request carries the IMEI, app version and
 * godin_id, with a Basic header built from the token. The view gets the order list for status
 * 000000. Every other outcome shows a toast and gives the view an empty list, except a "401"
 * failure, which refreshes the token and reruns the fetch.
 */
package app.core;

import android.util.Base64;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.net.bean.BaseRequestBean;
import com.evmenia.vssq.net.bean.GetUserVipOrderResponseBean;

import java.util.ArrayList;

public class BuyVipRecordPresenter extends WeakHolder<BuyVipRecordView> {

    String tag = "BuyVipRecordPresenter";

    /**
     * Context for the error toasts; this presenter has no constructor that leaves it unset.
     */
    BaseActivity activity;

    public BuyVipRecordPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * auth stays null when the token is empty. Otherwise token "abc" yields "Basic YWJjOg==", the
     * Base64 of "abc:" without line wraps.
     */
    public void fetchVipOrders() {

        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getToken();
            String auth = null;
            if (!StringUtils.isEmpty(token)) {
                auth = "Basic " + Base64.encodeToString((token + ":").getBytes(),
                        Base64.NO_WRAP);
            }

            BaseRequestBean body = new BaseRequestBean(SettingsApplication.getInstance().getImei(),
                    SettingsApplication.getInstance().getAppVersion(), userInfo.getGodin_id());

            new ApiClient()
                    .create(VssqApi.UserVipOrderApi.class)
                    .getUserVipOrder(body, auth)
                    .enqueue(new ApiCallback<GetUserVipOrderResponseBean>() {
                        @Override
                        public void onResponse(int respondCode, GetUserVipOrderResponseBean response) {
                            // An empty answer or one without a head takes the failure path below.
                            String statuscode = response == null || null == response.getHead() ? null : response.getHead().getStatuscode();
                            // Unlike fetchVipWares, each failure path here passes a new empty list
                            // rather than null.
                            if ("000000".equals(statuscode)) {
                                if (hasValue()) {
                                    get().showOrders(response.getBody().getWare_order());
                                }
                            } else {
                                // With no response or head, statuscode is null, so no event is
                                // reported but the toast still shows.
                                if (!StringUtils.isEmpty(statuscode)) {
                                    EventReporter.getInstance()
                                            .report("NetProtocolEvent_GetUserVipOrder_" + statuscode);
                                }
                                Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                                if (hasValue()) {
                                    get().showOrders(new ArrayList<>());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On "401" the token is refreshed first. If the refresh fails, the
                            // user sees a toast and the view gets an empty list.
                            if (throwable != null && "401".equals(throwable.getMessage())) {
                                NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // After a token refresh, the whole fetch runs again and
                                        // reads the new token from UserManager.
                                        fetchVipOrders();
                                    }

                                    @Override
                                    public void onError(AppException exp) {
                                        Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                                        if (hasValue()) {
                                            get().showOrders(new ArrayList<>());
                                        }
                                    }
                                });
                            } else {
                                // Any other failure, including a null throwable, shows the toast
                                // and clears the list with an empty one.
                                Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                                if (hasValue()) {
                                    get().showOrders(new ArrayList<>());
                                }
                            }
                        }
                    });
        }
    }
}

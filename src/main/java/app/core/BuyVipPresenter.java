/*
 * Drives the VIP purchase screen: it asks the server for wares, places a purchase, hands payment
 * parameters to another activity, asks for an order's status and refreshes the user's VIP state.
 * Each request carries the IMEI and app version from SettingsApplication and is sent
 * asynchronously through ApiClient. Results reach the held BuyVipView only when hasValue() holds
 * at callback time. The purchase, order and status requests send a Basic header built from the
 * user token; a failure whose message is "401" calls NetProtocolFactory.fetchAuthToken and then
 * repeats the request with the token UserManager now holds.
 */
package app.core;

import android.content.ContentValues;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.appbase.BaseActivity;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.net.bean.BaseRequestBean;
import com.evmenia.vssq.net.bean.BuyVipWareRequestBean;
import com.evmenia.vssq.net.bean.BuyVipWareResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipOrdersStatusRequestBean;
import com.evmenia.vssq.net.bean.GetVipOrdersStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipWareRequestBean;
import com.evmenia.vssq.net.bean.GetVipWareResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyVipPresenter extends WeakHolder<BuyVipView> {

    String tag = "BuyVipPresenter";

    /**
     * Used as the Toast context, to start the pay activity and to build VipDialog. The no-argument
     * constructor leaves it null, so startPay needs the other constructor, and refreshVipStatus
     * then skips creating the dialog.
     */
    BaseActivity activity;
    /**
     * Created on the first result with activate 1 and kept for later refreshes, so repeated
     * refreshes show at most one dialog at a time.
     */
    private VipDialog vipDialog;

    public BuyVipPresenter() {

    }

    public BuyVipPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Requests the ware list for the fixed channel string "YYSD" without an authorization header.
     * The view gets the list only for status 000000. Any other status, and any transport failure,
     * passes it null, so it can show an empty state. A null response or a response with no head
     * returns at once, and then the view is not called at all.
     */
    public void fetchVipWares() {

        GetVipWareRequestBean body = new GetVipWareRequestBean(SettingsApplication.getInstance().getImei(),
                SettingsApplication.getInstance().getAppVersion(), "YYSD");

        new ApiClient()
                .create(VssqApi.ChannelVipWareApi.class)
                .getChannelVipWare(body)
                .enqueue(new ApiCallback<GetVipWareResponseBean>() {
                    @Override
                    public void onResponse(int respondCode, GetVipWareResponseBean response) {
                        if (response == null || null == response.getHead()) {
                            return;
                        }

                        String statuscode = response.getHead().getStatuscode();
                        if ("000000".equals(statuscode)) {
                            if (hasValue()) {
                                get().showWares(response.getBody().getWare_list());
                            }
                        } else {
                            // Each non-empty code other than 000000 is reported as an event named
                            // after the protocol plus the code; for example, status 123456 is
                            // reported as NetProtocolEvent_GetChannelVipWare_123456.
                            if (!StringUtils.isEmpty((CharSequence) statuscode)) {
                                EventReporter.getInstance()
                                        .report("NetProtocolEvent_GetChannelVipWare_" + statuscode);
                            }
                            Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                            if (hasValue()) {
                                get().showWares((ArrayList) null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A "401" failure only suppresses the toast here. Unlike the other
                        // requests, it does not refresh the token, and the view still gets null.
                        if (throwable == null || !"401".equals(throwable.getMessage())) {
                            Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        if (hasValue()) {
                            get().showWares((ArrayList) null);
                        }
                    }
                });
    }

    /**
     * Creates an order for wareId on behalf of godinId. The token becomes HTTP Basic credentials,
     * with the token as user name and an empty password: for token "abc", the string "abc:" is
     * Base64-encoded without line wraps to "YWJjOg==", which gives "Basic YWJjOg==". When
     * StringUtils reports the token empty, auth stays the empty string, whereas the other requests
     * pass null.
     */
    public void buyVipWare(final String godinId, final String wareId, final String token) {
        String auth = "";
        if (!StringUtils.isEmpty((CharSequence) token)) {
            auth = "Basic "
                    + Base64.encodeToString((token + ":").getBytes(), Base64.NO_WRAP);
        }
        BuyVipWareRequestBean body = new BuyVipWareRequestBean();
        body.setApp_version(SettingsApplication.getInstance().getAppVersion());
        body.setImei(SettingsApplication.getInstance().getImei());
        body.setGodin_id(godinId);
        body.setWare_id(wareId);

        new ApiClient()
                .create(VssqApi.BuyVipWareApi.class)
                .buyVipWare(body, auth)
                .enqueue(new ApiCallback<BuyVipWareResponseBean>() {
                    @Override
                    public void onResponse(int respondCode, BuyVipWareResponseBean response) {
                        if (response == null) {
                            return;
                        }

                        String statuscode = response.getHead().getStatuscode();
                        // Only 000000 hands the view a non-null body; every other outcome that
                        // reaches the view passes null.
                        if ("000000".equals(statuscode)) {
                            if (hasValue()) {
                                get().onBuyResult(response.getBody());
                            }
                        } else if ("000032".equals(statuscode)) {
                            buyVipWare(godinId, wareId, token);
                        } else {
                            // Unlike fetchVipWares, an unexpected code here is reported and passed
                            // to the view as null without a toast.
                            if (!StringUtils.isEmpty((CharSequence) statuscode)) {
                                EventReporter.getInstance()
                                        .report("NetProtocolEvent_BuyVipWare_" + statuscode);
                            }
                            if (hasValue()) {
                                get().onBuyResult((BuyVipWareResponseBean.Body) null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // On "401" the token is refreshed first. The purchase is then retried with
                        // the token stored in UserManager, not the one passed in. If the refresh
                        // fails, the user sees a toast and the view gets null.
                        if (throwable != null && "401".equals(throwable.getMessage())) {
                            NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
                                @Override
                                public void onSuccess() {
                                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                                    buyVipWare(godinId, wareId, userInfo.getToken());
                                }

                                @Override
                                public void onError(AppException exp) {
                                    Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT)
                                            .show();
                                    if (hasValue()) {
                                        get().onBuyResult((BuyVipWareResponseBean.Body) null);
                                    }
                                }
                            });
                        } else {
                            // Any other failure, including a null throwable, shows the error toast
                            // and gives the view null.
                            Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                            if (hasValue()) {
                                get().onBuyResult((BuyVipWareResponseBean.Body) null);
                            }
                        }
                    }
                });
    }

    /**
     * Hands params to whichever activity handles the implicit action, as the extra "parameter".
     * HashMap is Serializable, so the Serializable overload of putExtra is used. activity must be
     * non-null. If no activity handles the action, startActivity throws ActivityNotFoundException.
     */
    public void startPay(HashMap<String, String> params) {
        Intent jumpService = new Intent("com.vssq.start_pay_action");
        jumpService.putExtra("parameter", params);
        activity.startActivity(jumpService);
    }

    /**
     * Asks for the status of one order by wrapping orderNum in a one-element list. The view gets
     * the status of the first returned entry whose order number equals orderNum. An empty or null
     * list, a code other than 000000, or a failure gives it 0. If the list is non-empty but no
     * entry matches, the loop ends without calling the view.
     */
    public void queryOrderStatus(final String godinId, final String orderNum, String token) {

        // A null auth means no credentials are sent when the token is empty. A non-empty token
        // gets the same "Basic" encoding as in buyVipWare.
        String auth = null;
        if (!StringUtils.isEmpty((CharSequence) token)) {
            auth = "Basic "
                    + Base64.encodeToString((token + ":").getBytes(), Base64.NO_WRAP);
        }
        List<String> orderNumList = new ArrayList<>();
        orderNumList.add(orderNum);

        GetVipOrdersStatusRequestBean body = new GetVipOrdersStatusRequestBean(SettingsApplication
                .getInstance().getImei(), SettingsApplication.getInstance().getAppVersion(), godinId, orderNumList);

        new ApiClient()
                .create(VssqApi.VipOrdersStatusApi.class)
                .getVipOrdersStatus(body, auth)
                .enqueue(new ApiCallback<GetVipOrdersStatusResponseBean>() {

                    @Override
                    public void onResponse(int respondCode, GetVipOrdersStatusResponseBean response) {
                        if (response == null) {
                            return;
                        }

                        String statuscode = response.getHead().getStatuscode();
                        if ("000000".equals(statuscode)) {
                            ArrayList<GetVipOrdersStatusResponseBean.Body> bodyList = response
                                    .getBody();
                            if (null != bodyList && bodyList.size() > 0) {
                                // break stops at the first match, so any later entry with the same
                                // order number is ignored.
                                for (GetVipOrdersStatusResponseBean.Body bean : bodyList) {
                                    if (orderNum.equals(bean.getOrder_num())) {
                                        if (hasValue()) {
                                            get().showOrderStatus(bean.getStatus());
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // A successful answer with no entries is treated like a failure
                                // and reported as status 0.
                                if (hasValue()) {
                                    get().showOrderStatus(0);
                                }
                            }
                        } else {
                            // Unexpected codes are reported as GetVipOrdersStatus events, and the
                            // view gets 0; no toast is shown in this branch.
                            if (!StringUtils.isEmpty((CharSequence) statuscode)) {
                                EventReporter.getInstance().report(
                                        "NetProtocolEvent_GetVipOrdersStatus_"
                                                + statuscode);
                            }
                            if (hasValue()) {
                                get().showOrderStatus(0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // On "401" the token is refreshed and the query rerun. If the refresh
                        // fails, the user sees a toast and the view gets 0.
                        if (throwable != null && "401".equals(throwable.getMessage())) {
                            NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
                                @Override
                                public void onSuccess() {
                                    // The retry uses the token refreshed in UserManager. godinId
                                    // and orderNum stay the same.
                                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                                    queryOrderStatus(godinId, orderNum, userInfo.getToken());
                                }

                                @Override
                                public void onError(AppException exp) {
                                    Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT)
                                            .show();
                                    if (hasValue()) {
                                        get().showOrderStatus(0);
                                    }
                                }
                            });
                        } else {
                            // Any other failure shows the error toast and reports status 0.
                            Toast.makeText(activity, R.string.net_erroe, Toast.LENGTH_SHORT).show();
                            if (hasValue()) {
                                get().showOrderStatus(0);
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing when UserManager has no user. Otherwise it asks for that user's VIP status.
     * After any non-null answer it stores a record keyed by godin_id, holding the current time and
     * update_code 1 for 000000 or 000029 and 0 for other codes. The same record with update_code 0
     * is written after a non-401 failure or a failed token refresh. A null response returns before
     * anything is written.
     */
    public void refreshVipStatus() {
        // Final because the callbacks capture it. The godin_id written after a failure comes from
        // this instance, read when the call started.
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if(userInfo!=null) {

            String token = userInfo.getToken();
            String auth = null;
            if (!StringUtils.isEmpty((CharSequence) token)) {
                auth = "Basic " + Base64.encodeToString((token + ":").getBytes(), Base64.NO_WRAP);
            }

            BaseRequestBean body = new BaseRequestBean(SettingsApplication.getInstance().getImei(),
                    SettingsApplication.getInstance().getAppVersion(), userInfo.getGodin_id());

            new ApiClient()
                    .create(VssqApi.UserVipStatusApi.class)
                    .getUserVipStatus(body, auth)
                    .enqueue(new ApiCallback<GetUserVipStatusResponseBean>() {
                        @Override
                        public void onResponse(int respondCode, GetUserVipStatusResponseBean response) {
                            if (response == null) {
                                return;
                            }

                            final String statuscode = response.getHead().getStatuscode();
                            ContentValues values = new ContentValues();
                            values.put("godin_id", userInfo.getGodin_id());
                            values.put("update_time", System.currentTimeMillis());

                            // activate stays -1 unless a body supplies it, so the dialog at the
                            // end opens only when a 000000 or 000029 body carries activate 1.
                            int activate = -1;
                            // Success stores remaining days, valid time and activate, shows the
                            // body, and sends remainDays and validTime through the application
                            // context's sendBroadcast.
                            if ("000000".equals(statuscode)) {
                                activate = response.getBody().getActivate();
                                values.put("remain_days", response.getBody().getRemain_days());
                                values.put("valid_time", response.getBody().getValid_time());
                                values.put("update_code", 1);
                                values.put("activate",activate);

                                if (hasValue()) {
                                    get().showVipStatus(response.getBody());
                                }

                                Intent intent = new Intent("com.evmenia.vssq.refresh_vip");
                                intent.putExtra("remainDays", response.getBody().getRemain_days());
                                intent.putExtra("validTime", response.getBody().getValid_time());
                                SettingsApplication.getInstance().sendBroadcast(intent);

                                // refreshVip() is called only when more than zero days remain. A
                                // value of 0 is not treated as valid.
                                if (response.getBody().getRemain_days() > 0) {
                                    UserManager.getInstance().refreshVip();
                                }
                            } else if ("000029".equals(statuscode)) {
                                // 000029 stores remain_days -1 and still counts as answered, with
                                // update_code 1. The body may be absent here, hence the null check
                                // before activate is read.
                                values.put("remain_days", -1);
                                values.put("update_code", 1);
                                if(response.getBody()!=null) {
                                    activate = response.getBody().getActivate();
                                    values.put("activate",activate);
                                }
                            } else {
                                if (!StringUtils.isEmpty((CharSequence) statuscode)) {
                                    EventReporter.getInstance()
                                            .report("NetProtocolEvent_GetUserVipStatus_" + statuscode);
                                }
                                // Other codes record only the attempt, with update_code 0;
                                // remain_days, valid_time and activate are not written.
                                values.put("update_code", 0);
                            }

                            // isVip() is read before updateUserInfo(), so vipBefore holds the
                            // state from before this response. If either isVip() call throws
                            // RemoteException, that flag stays false, and the comparison below can
                            // then report a change that did not happen.
                            boolean vipBefore = false;
                            try {
                                vipBefore = LocalAdService.getInstance().isVip();
                                LocalAdService.getInstance().resetCache();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            // The order matters for the comparison below: vipAfter is read only
                            // after the new values are stored and AppConfig2 has been updated and
                            // refreshed.
                            UserManager.getInstance().updateUserInfo(values);
                            AppConfig2.getInstance().update(AppConfig2.DEFAULT_TYPE);
                            AppConfig2.getInstance().refresh();
                            boolean vipAfter = false;
                            try {
                                vipAfter = LocalAdService.getInstance().isVip();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Only a change in VIP state notifies other packages. Each package
                            // name from getPkgNames("2") gets a broadcast with action "kill" and
                            // the current VIP flag, ad availability, ad path and that package's
                            // feature flag under the keys v, l, d and m. Only receivers holding
                            // the permission given to sendBroadcast receive it.
                            if(vipBefore!=vipAfter) {
                                ArrayList<String> appPackage = UserManager.getInstance().getPkgNames("2");
                                if (appPackage != null && appPackage.size() > 0) {
                                    for (String pkgName : appPackage) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.quabedor.webusiness.repair");
                                        intent.putExtra("pkgName", pkgName);
                                        intent.putExtra("action", "kill");
                                        // If a LocalAdService call throws, the extras set before
                                        // it stay and the broadcast is still sent without the
                                        // rest.
                                        try {
                                            intent.putExtra("v",LocalAdService.getInstance().isVip());
                                            intent.putExtra("l",LocalAdService.getInstance().isAdAvailable());
                                            intent.putExtra("d",LocalAdService.getInstance().getAdPath());
                                            intent.putExtra("m",LocalAdService.getInstance().hasFeature(pkgName));
                                            intent.putExtra("n","n");
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        SettingsApplication.getInstance().sendBroadcast(intent,"com.vssq.permission");
                                    }
                                }

                                // A change into VIP, but not out of it, also sends an in-process
                                // notice through LocalBroadcastManager.
                                if(vipAfter){
                                    Intent intent = new Intent();
                                    intent.setAction("com.quabedor.webusiness.vipchange");
                                    LocalBroadcastManager.getInstance(SettingsApplication.getInstance()).sendBroadcast(intent);
                                }
                            }

                            // activate 1 opens VipDialog: it is built only when activity is set,
                            // and show() is skipped while the dialog is already visible.
                            if(activate==1){
                                if(vipDialog==null&&activity!=null) {
                                    vipDialog = new VipDialog(activity);
                                }
                                if(vipDialog!=null&&!vipDialog.isShowing()){
                                    vipDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On "401" the token is refreshed and the whole refresh reruns. Only a
                            // failed refresh records the attempt.
                            if (throwable != null && "401".equals(throwable.getMessage())) {
                                NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Re-runs the whole refresh, which reads the user and
                                        // token from UserManager again.
                                        refreshVipStatus();
                                    }

                                    @Override
                                    public void onError(AppException exp) {
                                        // The failed attempt is still recorded, with the current
                                        // time and update_code 0, so the stored record shows the
                                        // last try did not succeed.
                                        ContentValues values = new ContentValues();
                                        values.put("godin_id", userInfo.getGodin_id());
                                        values.put("update_time", System.currentTimeMillis());
                                        values.put("update_code", 0);
                                        UserManager.getInstance().updateUserInfo(values);
                                    }
                                });
                            } else {
                                // Non-401 failures, including a null throwable, write the same
                                // failed-attempt record without notifying the view.
                                ContentValues values = new ContentValues();
                                values.put("godin_id", userInfo.getGodin_id());
                                values.put("update_time", System.currentTimeMillis());
                                values.put("update_code", 0);
                                UserManager.getInstance().updateUserInfo(values);
                            }
                        }
                    });
        }
    }
}

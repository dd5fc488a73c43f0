/*
 * Sends authorization, payment, order, key-check, buy-message and update requests through
 * ApiClient, and maps each server status code to calls on the weakly held DispatchView, to toasts
 * and to event reports. Every request is built from the IMEI and version name held by
 * SettingsApplication and runs asynchronously. Callbacks check hasValue() before get() because the
 * view may be gone when the reply arrives. startPayment stores the returned order number in a
 * field that queryOrderStatus later sends, so an order query refers to a real order only after a
 * successful startPayment on the same instance. Most non-success codes are reported to
 * EventReporter with a per-endpoint prefix.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.BuykeyBean;
import com.evmenia.vssq.bean.HttpResponseEntity;
import com.evmenia.vssq.net.bean.AppVersionUpdateRequestBean;
import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;
import com.evmenia.vssq.net.bean.BuyAuthorMsgBean;
import com.evmenia.vssq.net.bean.BuyVipWareResponseBean;
import com.evmenia.vssq.net.bean.CheckKeyRequestBean;
import com.evmenia.vssq.net.bean.JudgeAuthorKeyBean;
import com.evmenia.vssq.net.bean.OrderQueryRequestBean;
import com.evmenia.vssq.net.bean.OrderQueryStatusResponse;

import java.util.HashMap;

/**
 * 授权相关
 */
public class AuthKeyPresenter extends WeakHolder<DispatchView> {
	/**
	 * Context that startPayment uses to launch the payment screen; when it is null the launch is
	 * skipped.
	 */
	private Context context;
	/**
	 * Order number from the last successful startPayment reply. It stays null until then, and
	 * queryOrderStatus sends whatever it holds.
	 */
	private String orderNumber;

	public AuthKeyPresenter(Context appContext) {
		context = appContext;
	}

	/**
	 * 查询授权状态，服务器需原样返回本次请求的 num
	 */
	public void judgeAuthorKey() {
		// The nanoTime string serves as a per-call nonce. The callback captures it and compares it
		// with the num echoed in the reply body, so a reply without this exact value yields status
		// 13107 instead of 4369.
		final String nonce = "" + System.nanoTime();
		HashMap<String, Object> inMap = new HashMap<>();
		inMap.put("imei", SettingsApplication.getInstance().getImei());
		inMap.put("app_version", SettingsApplication.getInstance().getAppVersionName());
		inMap.put("num", nonce);

		final ApiClient apiClient = new ApiClient();
		// Handling of the reply: transport code 200 and a head are required. On 000000 the body
		// num is compared with the nonce, 000040 maps to 8738, and every other code, a missing
		// body or a failed call maps to 13107. Example: sent num "123" with body num "123" gives
		// 4369, while body num "124" gives 13107.
		apiClient.create(VssqApi.JudgeAddKeyApi.class).judgeAddKey(inMap).enqueue(new ApiCallback<JudgeAuthorKeyBean>() {
			@Override
			public void onResponse(int respCode, JudgeAuthorKeyBean callBack) {
				if (respCode == 200 && callBack != null && callBack.getHead() != null) {
					if ("000000".equals(callBack.getHead().getStatuscode())) {
						// Message 1280 is posted on every 000000 reply, even when the nonce check
						// below then fails.
						AdHandlerThread.getHandler().sendEmptyMessage(1280);
						if (callBack.getBody() != null) {
							String netNum = callBack.getBody().getNum();
							if (nonce.toString().equals(netNum)) {
								if (hasValue()) {
									get().setStatus(4369);
								}
							} else {
								if (hasValue()) {
									get().setStatus(13107);
								}
							}
						} else {
							if (hasValue()) {
								get().setStatus(13107);
							}
						}
					} else if ("000040".equals(callBack.getHead().getStatuscode())) {
						// 000040 is the only non-success code that yields its own status, 8738,
						// and it is still reported to EventReporter.
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_JudgeAddKey_" + callBack.getHead().getStatuscode());
						}
						if (hasValue()) {
							get().setStatus(8738);
						}
					} else if ("000015".equals(callBack.getHead().getStatuscode())) {
						// 000015, 000014 and 000013 are reported and then handled like any unknown
						// code, all ending in 13107.
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_JudgeAddKey_" + callBack.getHead().getStatuscode());
						}
						if (hasValue()) {
							get().setStatus(13107);
						}
					} else if ("000014".equals(callBack.getHead().getStatuscode())) {
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_JudgeAddKey_" + callBack.getHead().getStatuscode());
						}
						if (hasValue()) {
							get().setStatus(13107);
						}
					} else if ("000013".equals(callBack.getHead().getStatuscode())) {
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_JudgeAddKey_" + callBack.getHead().getStatuscode());
						}
						if (hasValue()) {
							get().setStatus(13107);
						}
					} else {
						// An unrecognized code is reported only when it is non-empty, so a blank
						// code sets 13107 without a report.
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_JudgeAddKey_" + callBack.getHead().getStatuscode());
						}
						if (hasValue()) {
							get().setStatus(13107);
						}
					}
				} else {
					// A non-200 transport code, a null reply or a missing head each set 13107
					// without any report.
					if (hasValue()) {
						get().setStatus(13107);
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// A network failure also yields 13107, so the view gets the same status as for a
				// rejected or mismatched reply.
				if (hasValue()) {
					get().setStatus(13107);
				}
			}
		});
	}

	/**
	 * 去购买
	 */
	public void startPayment() {
		// The order request carries the version name, the IMEI and the fixed channel YYSD, the
		// same channel that fetchBuyMessage and checkAppUpdate send.
		BuykeyBean inBean = new BuykeyBean();
		inBean.setApp_version(SettingsApplication.getInstance().getAppVersionName());
		inBean.setImei(SettingsApplication.getInstance().getImei());
		inBean.setChannel("YYSD");

		final ApiClient apiClient = new ApiClient();
		apiClient.create(VssqApi.BuykeyApi.class).buyKey(inBean).enqueue(new ApiCallback<BuyVipWareResponseBean>() {

			@Override
			public void onResponse(int respCode, BuyVipWareResponseBean callBack) {
				// Unlike judgeAuthorKey, this callback does not check respCode. Any non-null reply
				// is interpreted by its head status code.
				if (callBack != null) {
					String statusCode = callBack.getHead().getStatuscode();
					if ("000000".equals(statusCode)) {
						BuyVipWareResponseBean.Body body = callBack.getBody();
						if (body != null) {
							// Saved before the payment screen is launched so a later
							// queryOrderStatus can ask about this order. A repeated startPayment
							// overwrites it.
							orderNumber = body.getOrder_number();
							Intent intent = new Intent();
							// The payment screen is addressed by explicit package and class name.
							// It receives the map form of the order body under the extra key
							// "parameter".
							intent.setComponent(new ComponentName("com.evmenia.vssq",
									"com.evmenia.vssq.wxapi.WXPayStartActivity"));
							intent.putExtra("parameter", body.toMap());
							// When context is null the order number is still kept, but no payment
							// screen opens.
							if (context != null) {
								context.startActivity(intent);
							}
						} else {
							// A success code without a body shows the same toast as an unknown
							// failure code.
							ToastUtil.show("\u83b7\u53d6\u652f\u4ed8\u8ba2\u5355\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u652f\u4ed8");
						}
					} else if ("000037".equals(statusCode)) {
						//有可用授权码，无需再次购买
						if (!StringUtils.isEmpty(statusCode)) {
							EventReporter.getInstance().report("NetProtocolEvent_Buykey_" + statusCode);
						}
						ToastUtil.show("\u6709\u53ef\u7528\u6388\u6743\u7801\uff0c\u65e0\u9700\u518d\u6b21\u8d2d\u4e70");
					} else if ("000032".equals(statusCode)) {
						//订单过期请重新获取
						if (!StringUtils.isEmpty(statusCode)) {
							EventReporter.getInstance().report("NetProtocolEvent_Buykey_" + statusCode);
						}
						ToastUtil.show("\u8ba2\u5355\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u652f\u4ed8");
					} else if ("000015".equals(statusCode)) {
						//	app版本错误
						if (!StringUtils.isEmpty(statusCode)) {
							EventReporter.getInstance().report("NetProtocolEvent_Buykey_" + statusCode);
						}
						ToastUtil.show("app\u7248\u672c\u9519\u8bef");
					} else {
						if (!StringUtils.isEmpty(statusCode)) {
							EventReporter.getInstance().report("NetProtocolEvent_Buykey_" + statusCode);
						}
						//获取订单失败
						ToastUtil.show("\u83b7\u53d6\u652f\u4ed8\u8ba2\u5355\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u652f\u4ed8");
					}
				} else {
					//获取订单失败
					ToastUtil.show("\u83b7\u53d6\u652f\u4ed8\u8ba2\u5355\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u652f\u4ed8");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// A network failure shows its own toast and leaves orderNumber unchanged.
				ToastUtil.show("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		});
	}

	/**
	 * 查询订单状态
	 */
	public void queryOrderStatus() {
		// Sends the orderNumber saved by startPayment. If none was saved, the request goes out
		// with a null order number.
		OrderQueryRequestBean inBean = new OrderQueryRequestBean(SettingsApplication.getInstance().getImei(),
				SettingsApplication.getInstance().getAppVersionName(), orderNumber);
		final ApiClient apiClient = new ApiClient();
		// Results reach the view through setStatus(int, String): 1 with the key id on success, and
		// 0 with an empty string in every other case, including transport failure.
		apiClient.create(VssqApi.OrderQueryApi.class).queryOrder(inBean).enqueue(new ApiCallback<OrderQueryStatusResponse>() {
			@Override
			public void onResponse(int respCode, OrderQueryStatusResponse callBack) {
				if (callBack != null) {
					String statuscode = callBack.getHead().getStatuscode();
					if ("000000".equals(statuscode)) {
						OrderQueryStatusResponse.BodyBean body = callBack.getBody();
						if (body != null) {
							if (hasValue()) {
								// A null or empty key id is turned into an empty string, so the
								// view never receives null here.
								String keyId = StringUtils.isEmpty(body.getKey_id()) ? "" : body.getKey_id();
								get().setStatus(1, keyId);
							}
						} else {
							if (hasValue()) {
								get().setStatus(1, "");
							}
						}
					} else if ("000015".equals(statuscode)) {
						if (hasValue()) {
							get().setStatus(0, "");
						}
						// For 000015 and 000013 a toast is shown in addition to status 0. Other
						// codes end in status 0 silently.
						ToastUtil.show("app\u7248\u672c\u9519\u8bef");
					} else if ("000013".equals(statuscode)) {
						if (hasValue()) {
							get().setStatus(0, "");
						}
						ToastUtil.show("imei\u683c\u5f0f\u4e0d\u5408\u6cd5");
					} else {
						if (hasValue()) {
							get().setStatus(0, "");
						}
					}
				} else {
					if (hasValue()) {
						get().setStatus(0, "");
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (hasValue()) {
					get().setStatus(0, "");
				}
			}
		});
	}

	/**
	 * Activates an entered key. Only 000000 notifies the view, through onKeyChecked; every other
	 * outcome is reported when a code is present and shows only a toast.
	 */
	public void checkKey(final String key) {
		CheckKeyRequestBean inBean = new CheckKeyRequestBean();
		inBean.setApp_version(SettingsApplication.getInstance().getAppVersionName());
		inBean.setImei(SettingsApplication.getInstance().getImei());
		inBean.setKey_id(key);

		final ApiClient apiClient = new ApiClient();
		apiClient.create(VssqApi.CheckKeyApi.class).checkKey(inBean).enqueue(new ApiCallback<HttpResponseEntity<String>>() {
			@Override
			public void onResponse(int respCode, HttpResponseEntity<String> callBack) {
				// Requires transport code 200. Any other code or a null reply falls to the final
				// else, which shows a toast without a report.
				if (respCode == 200 && callBack != null) {
					if ("000000".equals(callBack.getHead().getStatuscode())) {
						// On success the same 1280 message as in judgeAuthorKey is posted first.
						// Then the current time in milliseconds is stored through StatsReporter,
						// and only after that is the view told.
						AdHandlerThread.getHandler().sendEmptyMessage(1280);
						//记录授权码激活时间
						StatsReporter.putValue(AppConfig2.activeKey, "active", Long.valueOf(System.currentTimeMillis()));

						if (hasValue()) {
							get().onKeyChecked();
						}
					} else if ("000042".equals(callBack.getHead().getStatuscode())) {
						//有可用授权码，请退出重试
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_CheckKey_" + callBack.getHead().getStatuscode());
						}
						ToastUtil.show("\u6709\u53ef\u7528\u6388\u6743\u7801\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5");
					} else if ("000036".equals(callBack.getHead().getStatuscode())) {
						//    授权码错误或已失效，请重新输入
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_CheckKey_" + callBack.getHead().getStatuscode());
						}
						ToastUtil.show("\u6388\u6743\u7801\u9519\u8bef\u6216\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
					} else if ("000015".equals(callBack.getHead().getStatuscode())) {
						//	app版本错误
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_CheckKey_" + callBack.getHead().getStatuscode());
						}
						ToastUtil.show("app\u7248\u672c\u9519\u8bef");
					} else {
						// 授权码错误或已失效
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_CheckKey_" + callBack.getHead().getStatuscode());
						}
						ToastUtil.show("\u6388\u6743\u7801\u9519\u8bef\u6216\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
					}
				} else {
					// 授权码错误或已失效
					ToastUtil.show("\u6388\u6743\u7801\u9519\u8bef\u6216\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// A network failure shows a separate toast and never reaches the view.
				ToastUtil.show("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		});
	}

	/**
	 * 获取购买提示消息
	 */
	public void fetchBuyMessage() {
		// The request map carries the IMEI, the version name and channel YYSD, and is sent through
		// ChannelQueryApi.
		HashMap<String, Object> inMap = new HashMap<>();
		inMap.put("imei", SettingsApplication.getInstance().getImei());
		inMap.put("app_version", SettingsApplication.getInstance().getAppVersionName());
		inMap.put("channel", "YYSD");

		final ApiClient apiClient = new ApiClient();
		apiClient.create(VssqApi.ChannelQueryApi.class).getChannels(inMap).enqueue(new ApiCallback<BuyAuthorMsgBean>() {
			@Override
			public void onResponse(int respCode, BuyAuthorMsgBean callBack) {
				// Only a 000000 reply with a body reaches the view, through showMessage. Non-200
				// replies and call failures are ignored.
				if (respCode == 200 && callBack != null && callBack.getHead() != null) {
					if ("000000".equals(callBack.getHead().getStatuscode())) {
						if (hasValue() && callBack.getBody() != null) {
							get().showMessage(callBack.getBody().getMsg());
						}
					} else if ("000015".equals(callBack.getHead().getStatuscode())) {
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_GetCh_" + callBack.getHead().getStatuscode());
						}
						ToastUtil.show("app\u7248\u672c\u9519\u8bef");
					} else {
						if (!StringUtils.isEmpty(callBack.getHead().getStatuscode())) {
							EventReporter.getInstance().report("NetProtocolEvent_GetCh_" + callBack.getHead().getStatuscode());
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
			}
		});
	}

	/**
	 * Asks the server whether a newer build exists, sending the IMEI, the version name, the
	 * version code as a string and channel YYSD. The Activity is used only to start AppUpdater.
	 */
	public void checkAppUpdate(final Activity activity) {
		AppVersionUpdateRequestBean body = new AppVersionUpdateRequestBean(SettingsApplication.getInstance().getImei(),
				SettingsApplication.getInstance().getAppVersionName(), "" + SettingsApplication.getInstance().getAppVersionCode(),
				"YYSD");

		final ApiClient apiClient = new ApiClient();
		apiClient.create(VssqApi.AppUpdateApi.class).checkAppUpdate(body).enqueue(new ApiCallback<AppVersionUpdateResponseBean>() {
			@Override
			public void onResponse(int respCode, AppVersionUpdateResponseBean callBack) {
				if (callBack == null || callBack.getHead() == null) {
					return;
				}

				String statusCode = callBack.getHead().getStatuscode();
				if ("000000".equals(statusCode)) {
					AppVersionUpdateResponseBean.Body bodyData = callBack.getBody();
					if (bodyData == null) {
						return;
					}

					// An update starts only when the body status is 1 and a non-empty URL is
					// given. Any other status does nothing.
					if (bodyData.getStatus() == 1) {
						// 有新版本
						if (!StringUtils.isEmpty(bodyData.getUrl())) {
							AppUpdater.startUpdate(activity, bodyData.getUrl());
						}
					}
				} else if (!StringUtils.isEmpty(statusCode)) {
					// Every non-empty failure code except 000007 is reported. In neither case does
					// the UI change.
					if (!"000007".equals(statusCode)) {
						EventReporter.getInstance().report("NetProtocolEvent_ChannelAppUpdate_" + statusCode);
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
			}
		});
	}

}

/*
 * Issues two backend requests through Observables built from fresh ApiClient instances and
 * delivers each answer to the caller's Subscriber. getAvatarAppUrl moves the work to the io
 * scheduler and the result to the main thread, while uploadMobileInfo subscribes without any
 * scheduler. The singleton holds no state.
 */
package app.core;

import com.evmenia.vssq.bean.UploadMobileInfoRequestBean;
import com.evmenia.vssq.bean.UploadMobileInfoResponseBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlRequestBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlResponseBean;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Observable requests of the backend.
 */
public class AvatarApi {

    private static AvatarApi instance;

    public static synchronized AvatarApi getInstance() {
        if (instance == null) {
            instance = new AvatarApi();
        }
        return instance;
    }

    /**
     * Requested on an io thread; the subscriber hears on the main thread.
     */
    public void getAvatarAppUrl(GetAvatarAppUrlRequestBean requestBean, Subscriber<GetAvatarAppUrlResponseBean> subscriber) {
        // A new ApiClient is created per request, and the subscription is not kept here, so the
        // caller can only stop it through its own Subscriber.
        new ApiClient().create(VssqApi.AvatarAppUrlApi.class).getAvatarAppUrl(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Runs on the caller's thread, so the subscriber has heard the answer when this returns.
     */
    public void uploadMobileInfo(UploadMobileInfoRequestBean requestBean, Subscriber<UploadMobileInfoResponseBean> subscriber) {
        new ApiClient().create(VssqApi.MobileInfoApi.class).uploadMobileInfo(requestBean)
                .subscribe(subscriber);
    }
}

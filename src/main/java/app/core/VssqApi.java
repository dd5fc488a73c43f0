/*
 * Declares the Retrofit service interfaces for the server's endpoints, grouped as nested types of
 * one class; a client such as ApiClient.create turns an interface into a proxy, and each method
 * maps to one request. Methods returning Call send nothing until the caller runs execute or
 * enqueue, while Observable methods rely on an RxJava call adapter and send the request on
 * subscription. Endpoints tied to a signed-in user take the token as an Authorization header
 * beside the body; the rest send only a body or query parameters. Every path begins with "/", so
 * Retrofit resolves it from the host root of the base URL.
 */
package app.core;

import com.evmenia.vssq.bean.ActivityFuncRequestBean;
import com.evmenia.vssq.bean.ActivityFuncResponseBean;
import com.evmenia.vssq.bean.BuykeyBean;
import com.evmenia.vssq.bean.GetProtocolRequest;
import com.evmenia.vssq.bean.HttpResponseEntity;
import com.evmenia.vssq.bean.UploadMobileInfoRequestBean;
import com.evmenia.vssq.bean.UploadMobileInfoResponseBean;
import com.evmenia.vssq.bean.VipShareCodeRequest;
import com.evmenia.vssq.net.bean.ActivateVipMemberResponse;
import com.evmenia.vssq.net.bean.AppVersionUpdateRequestBean;
import com.evmenia.vssq.net.bean.AppVersionUpdateResponseBean;
import com.evmenia.vssq.net.bean.BaseRequestBean;
import com.evmenia.vssq.net.bean.BuyAuthorMsgBean;
import com.evmenia.vssq.net.bean.BuyVipWareRequestBean;
import com.evmenia.vssq.net.bean.BuyVipWareResponseBean;
import com.evmenia.vssq.net.bean.CheckFrameUpdateRequestBean;
import com.evmenia.vssq.net.bean.CheckFrameUpdateResponseBean;
import com.evmenia.vssq.net.bean.CheckKeyRequestBean;
import com.evmenia.vssq.net.bean.GetAdsIconRequestBean;
import com.evmenia.vssq.net.bean.GetAdsIconResponseBean;
import com.evmenia.vssq.net.bean.GetAuthSmsRequestBean;
import com.evmenia.vssq.net.bean.GetAuthSmsResponseBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlRequestBean;
import com.evmenia.vssq.net.bean.GetAvatarAppUrlResponseBean;
import com.evmenia.vssq.net.bean.GetBanneradsInfoRequestBean;
import com.evmenia.vssq.net.bean.GetBanneradsInfoResponseBean;
import com.evmenia.vssq.net.bean.GetGroupResponseBean;
import com.evmenia.vssq.net.bean.GetInteractiveAdsRequestBean;
import com.evmenia.vssq.net.bean.GetInteractiveAdsResponseBean;
import com.evmenia.vssq.net.bean.GetNoticeResponseBean;
import com.evmenia.vssq.net.bean.GetOpenScreenAdsRequestBean;
import com.evmenia.vssq.net.bean.GetOpenScreenAdsResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipOrderResponseBean;
import com.evmenia.vssq.net.bean.GetUserVipStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipOrdersStatusRequestBean;
import com.evmenia.vssq.net.bean.GetVipOrdersStatusResponseBean;
import com.evmenia.vssq.net.bean.GetVipWareRequestBean;
import com.evmenia.vssq.net.bean.GetVipWareResponseBean;
import com.evmenia.vssq.net.bean.InteractiveAdsRequestBean;
import com.evmenia.vssq.net.bean.InteractiveAdsResponseBean;
import com.evmenia.vssq.net.bean.JudgeAuthorKeyBean;
import com.evmenia.vssq.net.bean.OpenBanneradsStatisticsRequestBean;
import com.evmenia.vssq.net.bean.OpenBanneradsStatisticsResponseBean;
import com.evmenia.vssq.net.bean.OpenScreenAdsStatisticsRequestBean;
import com.evmenia.vssq.net.bean.OpenScreenAdsStatisticsResponseBean;
import com.evmenia.vssq.net.bean.OrderQueryRequestBean;
import com.evmenia.vssq.net.bean.OrderQueryStatusResponse;
import com.evmenia.vssq.net.bean.UploadStatisticsRequestBean;
import com.evmenia.vssq.net.bean.UploadStatisticsResponseBean;
import com.evmenia.vssq.net.bean.VersionRequestBean;
import com.evmenia.vssq.net.bean.VersionResponseBean;
import com.evmenia.vssq.net.bean.VipServiceProtocolResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public class VssqApi {

    /**
     * An unauthenticated POST whose request bean is serialized as the body by the client's
     * converter.
     */
    public interface AuthSmsApi {
        /**
         * 发送手机号获取验证短信
         *
         * @param getAuthSmsRequest
         * @return GetAuthSmsResponse
         */
        @POST("/vssq/api/v1.0/GetAuthSms")
        Call<GetAuthSmsResponseBean> getAuthSms(@Body GetAuthSmsRequestBean getAuthSmsRequest);
    }

    /**
     * Takes the caller's token as the Authorization header alongside the shared BaseRequestBean
     * body.
     */
    public interface UserVipStatusApi {
        /**
         * 获取用户vip状态
         *
         * @param baseRequest
         * @return GetUserVipStatusResponse
         */
        @POST("/vssq/api/v1.0/GetUserVipStatus")
        Call<GetUserVipStatusResponseBean> getUserVipStatus(@Body BaseRequestBean baseRequest, @Header("Authorization") String authorization);
    }

    /**
     * Sends a plain BaseRequestBean with no token and parses into the same response type as
     * ChannelVipWareApi.
     */
    public interface VipWareApi {
        /**
         * 获取vip商品
         *
         * @param baseRequest
         */
        @POST("/vssq/api/v1.0/GetVipWare")
        Call<GetVipWareResponseBean> getVipWare(@Body BaseRequestBean baseRequest);
    }


    /**
     * Posts a GetVipWareRequestBean but reads the same GetVipWareResponseBean as VipWareApi.
     */
    public interface ChannelVipWareApi {
        /**
         * 获取渠道vip
         *
         * @param baseRequest
         */
        @POST("/vssq/api/v1.0/GetChannelVipWare")
        Call<GetVipWareResponseBean> getChannelVipWare(@Body GetVipWareRequestBean baseRequest);
    }


    /**
     * A POST that carries a token; nothing is sent until the returned Call is executed or
     * enqueued.
     */
    public interface UserVipOrderApi {
        /**
         * 获取用户vip订单
         *
         * @param baseRequest
         */
        @POST("/vssq/api/v1.0/GetUserVipOrder")
        Call<GetUserVipOrderResponseBean> getUserVipOrder(@Body BaseRequestBean baseRequest, @Header("Authorization") String authorization);
    }


    /**
     * The purchase request carries a BuyVipWareRequestBean body and the token header; BuykeyApi
     * parses into this same response type.
     */
    public interface BuyVipWareApi {
        /**
         * 购买vip
         *
         * @param baseRequest
         */
        @POST("/vssq/api/v1.0/BuyVipWare")
        Call<BuyVipWareResponseBean> buyVipWare(@Body BuyVipWareRequestBean baseRequest, @Header("Authorization") String authorization);
    }


    /**
     * An order status lookup that needs the token header, unlike OrderQueryApi, which takes none.
     */
    public interface VipOrdersStatusApi {
        /**
         * 订单状态查询
         */
        @POST("/vssq/api/v1.0/GetVipOrdersStatus")
        Call<GetVipOrdersStatusResponseBean> getVipOrdersStatus(@Body GetVipOrdersStatusRequestBean orderQueryStatusRequestBean, @Header("Authorization") String authorization);
    }

    /**
     * The only interface here declared without public, so only code in app.core can use it; the
     * POST goes out when the Observable is subscribed.
     */
    interface OpenAdsApi {
        /**
         * 开屏广告
         * 获取开屏广告
         */
        @POST("/vssq/api/v1.0/GetOpenads")
        Observable<GetOpenScreenAdsResponseBean> getOpenAds(@Body GetOpenScreenAdsRequestBean baseRequest);
    }

    /**
     * Returned as an Observable, so each subscription issues its own POST.
     */
    public interface BanneradsApi {
        /**
         * 轮播广告
         * 获取轮播广告
         */
        @POST("/vssq/api/v1.0/GetBannerads")
        Observable<GetBanneradsInfoResponseBean> getBannerads(@Body GetBanneradsInfoRequestBean baseRequest);
    }

    /**
     * Hits GetInteractiveAds, a different path from InteractiveAdsApi, even though that
     * interface's method is the one named getInteractiveAds.
     */
    public interface GetInteractiveAdsApi {
        /**
         * 获取互动广告
         */
        @POST("/vssq/api/v1.0/GetInteractiveAds")
        Observable<GetInteractiveAdsResponseBean> fetchInteractiveAds(@Body GetInteractiveAdsRequestBean baseRequest);
    }


    public interface FileDownloadApi {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    /**
     * An Observable POST that uploads open-screen ad statistics in its own request bean.
     */
    public interface OpenScreenAdsStatisticsApi {
        /**
         * 上传开屏广告统计信息
         */
        @POST("/vssq/api/v1.0/GetOpenScreenAdsStatistics")
        Observable<OpenScreenAdsStatisticsResponseBean> uploadOpenScreenAdsStatistics(@Body OpenScreenAdsStatisticsRequestBean openScreenAdsStatisticsRequestBean);
    }


    /**
     * The banner counterpart of OpenScreenAdsStatisticsApi, with its own request and response
     * beans and path.
     */
    public interface BanneradsStatisticsApi {
        /**
         * 上传banner广告统计信息
         */
        @POST("/vssq/api/v1.0/GetBanneradsStatistics")
        Observable<OpenBanneradsStatisticsResponseBean> uploadBanneradsStatistics(@Body OpenBanneradsStatisticsRequestBean openBanneradsStatisticsRequestBean);
    }


    /**
     * Returned as an Observable; the request is sent on subscription to the ChannelFrameUpdate
     * path.
     */
    public interface FrameUpdateApi {
        /**
         * 框架检查更新
         */
        @POST("/vssq/api/v1.0/ChannelFrameUpdate")
        Observable<CheckFrameUpdateResponseBean> checkFrameUpdate(@Body CheckFrameUpdateRequestBean checkFrameUpdateRequestBean);
    }

    /**
     * Returned as an Observable; the request bean goes as the body with no token.
     */
    public interface AvatarAppUrlApi {
        /**
         * 获取AvatarApp下载地址
         */
        @POST("/vssq/api/v1.0/AvatarChannelAppUrl")
        Observable<GetAvatarAppUrlResponseBean> getAvatarAppUrl(@Body GetAvatarAppUrlRequestBean checkAvatarAppUrlRequestBean);
    }


    /**
     * Shares VipServiceProtocolResponse with ServiceProtocolApi, but needs the token header and
     * returns a Call rather than an Observable.
     */
    public interface VipProtocolApi {
        /**
         * 获取vip服务协议
         */
        @POST("/vssq/api/v1.0/VipServiceProtocol")
        Call<VipServiceProtocolResponse> getVipProtocol(@Body BaseRequestBean baseRequest, @Header("Authorization") String authorization);
    }

    /**
     * Takes the token header and a BaseRequestBean body; a Call lets the caller choose to execute
     * or enqueue it.
     */
    public interface ActivateVipMemberApi {
        /**
         * 激活会员
         */
        @POST("/vssq/api/v1.0/ActivateVipMember")
        Call<ActivateVipMemberResponse> activateVipMember(@Body BaseRequestBean baseRequest, @Header("Authorization") String authorization);
    }

    /**
     * Posts to InteractiveAds, a separate path from GetInteractiveAdsApi, with a different request
     * and response type.
     */
    public interface InteractiveAdsApi {
        /**
         * 互动广告
         */
        @POST("/vssq/api/v1.0/InteractiveAds")
        Observable<InteractiveAdsResponseBean> getInteractiveAds(@Body InteractiveAdsRequestBean adsRequestBean);
    }

    /**
     * Takes no token; the Call can be run synchronously with execute or asynchronously with
     * enqueue.
     */
    public interface AppUpdateApi {
        /**
         * 获取新版本信息
         */
        @POST("/vssq/api/v1.0/ChannelAppUpdate")
        Call<AppVersionUpdateResponseBean> checkAppUpdate(@Body AppVersionUpdateRequestBean appVersionUpdateRequestBean);
    }

    /**
     * Parses the plugin version reply into VersionResponseBean, not the
     * AppVersionUpdateResponseBean used by AppUpdateApi.
     */
    public interface PluginUpdateApi {
        /**
         * 获取插件新版本信息
         */
        @POST("/vssq/api/v1.0/ChannelPluginUpdate")
        Call<VersionResponseBean> checkPluginUpdate(@Body VersionRequestBean versionRequestBean);
    }


    /**
     * An unauthenticated Call that posts a GetAdsIconRequestBean.
     */
    public interface AdsIconApi {
        /**
         * 获取广告图标
         */
        @POST("/vssq/api/v1.0/GetAdsIcon")
        Call<GetAdsIconResponseBean> getAdsIcon(@Body GetAdsIconRequestBean getAdsIconRequestBean);
    }

    /**
     * StatisticsUploader runs this with execute(), which blocks, and treats status "000000" in the
     * response head as success.
     */
    public interface UploadStatisticsApi {
        /**
         * 上传统计信息
         */
        @POST("/vssq/api/v1.0/UploadStatistics")
        Call<UploadStatisticsResponseBean> uploadStatistics(@Body UploadStatisticsRequestBean uploadStatisticsRequestBean);
    }

    /**
     * A GET in which each map entry becomes one query parameter; the parameter is declared as
     * HashMap rather than Map.
     */
    public interface CommGroupApi {
        /**
         * 获取交流群
         */
        @GET("/vssq/api/v1.0/GetCommGroup")
        Call<GetGroupResponseBean> getCommGroups(@QueryMap HashMap<String, String> map);
    }

    /**
     * Needs the token header; the reply is parsed as GetAuthSmsResponseBean, the same type
     * AuthSmsApi uses.
     */
    public interface InviteeApi {
        /**
         * 获取分享邀请码信息
         *
         * @param vipShareCode
         * @return Call<GetAuthSmsResponseBean>
         */
        @POST("/vssq/api/v1.0/GetInvitee")
        Call<GetAuthSmsResponseBean> getInvitee(@Body VipShareCodeRequest vipShareCode, @Header("Authorization") String authorization);
    }


    /**
     * A GET whose map values are Objects, each turned into a query string by Retrofit's string
     * converter; a null key or value makes Retrofit throw when the request is built.
     */
    public interface JudgeAddKeyApi {
        /**
         * 判断卡密添加类型
         */
        @GET("/vssq/api/v1.0/JudgeAddKey")
        Call<JudgeAuthorKeyBean> judgeAddKey(@QueryMap Map<String, Object> map);
    }

    /**
     * The reply is wrapped in the generic HttpResponseEntity with a String payload.
     */
    public interface CheckKeyApi {
        /**
         * 卡密验证
         *
         * @param vipShareCode
         */
        @POST("/vssq/api/v1.0/CheckKey")
        Call<HttpResponseEntity<String>> checkKey(@Body CheckKeyRequestBean vipShareCode);
    }

    /**
     * Sends a BuykeyBean with no token and reads the same response type as BuyVipWareApi.
     */
    public interface BuykeyApi {
        /**
         * 卡密兑换vip
         */
        @POST("/vssq/api/v1.0/Buykey")
        Call<BuyVipWareResponseBean> buyKey(@Body BuykeyBean vipShareCode);
    }


    /**
     * The only path here outside /vssq/api/v1.0; it takes no Authorization header.
     */
    public interface OrderQueryApi {
        /**
         * 订单状态查询
         */
        @POST("/vssq/wxpay/OrderQuery")
        Call<OrderQueryStatusResponse> queryOrder(@Body OrderQueryRequestBean orderQueryStatusRequestBean);
    }

    /**
     * Passes its query map the same way as JudgeAddKeyApi, so the same null rule applies.
     */
    public interface ChannelQueryApi {
        /**
         * 渠道信息查询
         */
        @GET("/vssq/api/v1.0/GetCh")
        Call<BuyAuthorMsgBean> getChannels(@QueryMap Map<String, Object> map);
    }


    /**
     * An unauthenticated POST whose request bean is serialized as the body.
     */
    public interface ActivityFuncApi {
        /**
         * 查询活动功能信息
         */
        @POST("/vssq/api/v1.0/ac_func")
        Call<ActivityFuncResponseBean> getActivityFunc(@Body ActivityFuncRequestBean activityFuncRequestBean);
    }


    /**
     * Sends three query parameters, with flagId written as a decimal number, so flagId 3 gives
     * flag_id=3; Retrofit leaves out a null imei or appVersion.
     */
    public interface NoticeApi {
        /**
         * 获取通知
         */
        @GET("/vssq/api/v1.0/notice")
        Call<GetNoticeResponseBean> getNotice(@Query("imei") String imei, @Query("app_version") String appVersion, @Query("flag_id") int flagId);
    }


    /**
     * Returned as an Observable, so the upload happens only when something subscribes.
     */
    public interface MobileInfoApi {
        /**
         * 上传手机信息
         */
        @POST("/vssq/api/v1.0/UploadMobileInfo")
        Observable<UploadMobileInfoResponseBean> uploadMobileInfo(@Body UploadMobileInfoRequestBean bean);
    }


    /**
     * Shares VipServiceProtocolResponse with VipProtocolApi, but takes no token and returns an
     * Observable.
     */
    public interface ServiceProtocolApi {
        /**
         * 获取服务协议
         */
        @POST("/vssq/api/v1.0/ser_pro")
        Observable<VipServiceProtocolResponse> requestProtocol(@Body GetProtocolRequest bean);
    }

}

/*
 * Wraps one Retrofit interface for the GetAuthToken POST. getAuthToken builds a fresh ApiClient on
 * AppConfig.API_PATH and returns the unexecuted Call, so the caller must execute or enqueue it and
 * read the raw ResponseBody.
 */
package app.core;

import com.evmenia.vssq.bean.GetAuthTokenRequestBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Client of the sign-in token request. The body is handed back raw, so the caller parses it.
 */
public class AuthTokenClient {

    interface AuthTokenApi {
        /**
         * 获取token, Authorization is "Basic " + base64(number:password)
         */
        @POST("GetAuthToken")
        Call<ResponseBody> getAuthToken(@Body GetAuthTokenRequestBean requestBean, @Header("Authorization") String authorization);
    }

    private static AuthTokenClient instance;

    public static synchronized AuthTokenClient getInstance() {
        if (instance == null) {
            instance = new AuthTokenClient();
        }
        return instance;
    }

    public Call<ResponseBody> getAuthToken(GetAuthTokenRequestBean requestBean, String authorization) {
        // The service proxy is created again on every call here.
        return ApiClient.build(AppConfig.API_PATH).create(AuthTokenApi.class).getAuthToken(requestBean, authorization);
    }
}

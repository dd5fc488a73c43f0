/*
 * Adapts Retrofit's two callbacks to a simpler pair: success passes the HTTP code and the body,
 * while non-2xx responses and transport errors both arrive at onFailure(Throwable).
 */
package app.core;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands over the HTTP code and the parsed body. An HTTP error arrives in
 * onFailure with the code as the message, so "401" tells that the token has expired.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onResponse(response.code(), response.body());
        } else {
            // The status code becomes the exception message, e.g. a 404 gives the message "404";
            // the error body is dropped.
            onFailure(new AppException(String.valueOf(response.code())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    public abstract void onResponse(int code, T body);

    public abstract void onFailure(Throwable e);
}

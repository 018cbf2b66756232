/*
 * Sends each request, and when a logged-in patron gets a FORBIDDEN reply, re-verifies the token
 * synchronously, stores the returned patron and sends a rebuilt copy of the request once. In every
 * other case the first response is returned.
 */
package com.priralia.blast.WebService.interceptors;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.models.res.Patron;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenRefreshInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Request request = chain.request();

        if (LoginPreferences.isLoggedIn()) {
            if (response.code() == ResponseCode.FORBIDDEN) {
                retrofit2.Response<Patron> res = Api.client.verifyToken(AppData.ISSUER).execute();
                // A failed verification falls through, so the caller gets the FORBIDDEN response.
                if (res.code() == ResponseCode.SUCCESS) {
                    LoginPreferences.setPatron(res.body());
                    // The copy keeps method and body; its response is returned without another
                    // check.
                    Request newRequest = request.newBuilder().method(request.method(), request.body()).build();
                    // The refused response is closed first, so its connection is freed.
                    response.close();
                    return chain.proceed(newRequest);
                }
            }
        }

        return response;
    }
}

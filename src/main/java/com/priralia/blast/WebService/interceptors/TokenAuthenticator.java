/*
 * When OkHttp hands over a response that asks for credentials, re-verifies the session token
 * synchronously. On success it stores the returned patron and has OkHttp resend the same request
 * unchanged.
 */
package com.priralia.blast.WebService.interceptors;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.models.res.Patron;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Returning null makes OkHttp give up and deliver the response as it is.
        if (response.code() != ResponseCode.FORBIDDEN) {
            return null;
        }

        retrofit2.Response<Patron> patronRes = Api.client.verifyToken("BLAST-APP").execute();
        if (patronRes != null && patronRes.code() == ResponseCode.SUCCESS) {
            LoginPreferences.setPatron(patronRes.body());

            return response.request().newBuilder().build();
        }

        return null;
    }
}

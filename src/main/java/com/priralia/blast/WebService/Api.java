/*
 * Builds the Retrofit client that every request goes through. It is built once, when Api is first
 * used. OkHttp sends and saves the session cookies through StoredCookies, adds the token
 * interceptor and authenticator, and Gson converts bodies both ways. The field is public and
 * static, so assigning a new value swaps the client for every caller; the browse tests do this to
 * wrap it.
 */
package com.priralia.blast.WebService;

import android.os.Handler;
import android.os.Looper;

import com.priralia.blast.R;
import com.priralia.blast.WebService.interceptors.TokenAuthenticator;
import com.priralia.blast.WebService.interceptors.TokenRefreshInterceptor;
import com.priralia.blast.application.MainApplication;
import com.priralia.blast.data.LoginPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one client for the library's web service. The session travels in cookies kept in
 * LoginPreferences; the base URL is the base_url string resource.
 */
public class Api {
    /**
     * This is initialised on first use of Api, so MainApplication must already be able to give
     * resources at that point.
     */
    public static ApiInterface client = new Retrofit.Builder()
            .baseUrl(MainApplication.getAppResources().getString(R.string.base_url))
            .client(new OkHttpClient.Builder()
                    .cookieJar(new StoredCookies())
                    .addInterceptor(new TokenRefreshInterceptor())
                    .authenticator(new TokenAuthenticator())
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch views, so they run on the main thread.
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(ApiInterface.class);

    /**
     * Sends the stored cookies and stores the ones the server sets, replacing those of the same
     * name; expired ones are dropped.
     */
    private static class StoredCookies implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Gathers every cookie string to persist: the stored ones not overridden by this
            // response, then the incoming ones that are still live.
            HashSet<String> stored = new HashSet<>();
            // Stored cookies are read back through loadForRequest, which already leaves out
            // expired ones, so those are dropped on every save.
            for (Cookie old : loadForRequest(url)) {
                boolean replaced = false;
                for (Cookie cookie : cookies) {
                    // A stored cookie survives only if no incoming cookie has its name. Domain and
                    // path are not compared. For example, stored a and b with incoming b keeps a
                    // plus the new b.
                    replaced |= cookie.name().equals(old.name());
                }
                if (!replaced) stored.add(old.toString());
            }
            for (Cookie cookie : cookies) {
                // An incoming cookie that has already expired, as a server sends to delete one, is
                // not added. Any stored cookie of that name was skipped above, so the name
                // disappears entirely.
                if (cookie.expiresAt() > System.currentTimeMillis()) stored.add(cookie.toString());
            }
            // This overwrites the whole stored set, so any cookie not collected above is lost.
            LoginPreferences.setCookies(stored);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (String stored : LoginPreferences.getCookies()) {
                // Cookie.parse uses this request's URL for defaults and returns null for a string
                // that does not parse or does not fit the URL; such strings are skipped.
                Cookie cookie = Cookie.parse(url, stored);
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) cookies.add(cookie);
            }
            return cookies;
        }
    }
}

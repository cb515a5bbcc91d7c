/*
 * Checks connectivity first and throws NoConnectivityException when there is no active network.
 * Otherwise it rewrites each request's scheme and host: the two guess-like paths go to the sandbox
 * host, and every other path goes to the address EnvManager reports, read again on every request.
 * The chosen host is kept in a shared field that is written and read together under the instance
 * lock.
 */
package com.solsarel.apps.storeappob.model.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitInterceptor implements Interceptor {
    private static final String GUESS_LIKE_PRODUCT_URL = "/api/guesslike/products";
    private static final String GUESS_LIKE_SCORE_URL = "/api/guesslike/score";
    private static final String SANDBOX_HOST = "https://sandboxapi.shop.example";
    private final Context context;
    private final String _TAG = BasicUtils.getClassTag(RetrofitInterceptor.class);
    /**
     * HttpUrl.parse returns null for an address it cannot parse, so this can become null. In that
     * case the request is sent without changes.
     */
    private volatile HttpUrl host;

    public RetrofitInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The non-sandbox address is fetched from EnvManager on every call, so a change of environment
     * takes effect from the next request. If the lookup throws, the previous host stays in place.
     */
    private void setHostBaseUrl(boolean sandBox) {
        try {
            String base = sandBox?
                    SANDBOX_HOST:
                    EnvManager.getInstance(context).getAPIAddress();
            this.host = HttpUrl.parse( base );
            Log.d(_TAG, String.format("setHostBaseUrl -> api address: %s", base));
        } catch (Exception e) {
            Log.e(_TAG, String.format("setHostBaseUrl -> Exception: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i(_TAG, "RetrofitInterceptor -> Returns the connection the request will be executed on");
        if (!isConnected()) {
            throw new NoConnectivityException();
        } else {
            Request original = chain.request();
            HttpUrl host;
            // Setting and reading the host as one locked step stops a concurrent request from
            // overwriting the field in between and sending this request to the other host.
            synchronized (this) {
                // The check is an exact match on the path, which excludes the query. For example,
                // /api/guesslike/score?id=1 matches, but /api/guesslike/score/ does not.
                setHostBaseUrl(original.url().encodedPath().equals(GUESS_LIKE_PRODUCT_URL) || original.url().encodedPath().equals(GUESS_LIKE_SCORE_URL));
                host = this.host;
            }
            Log.d(_TAG, String.format("intercept -> encoded path = %s", original.url().encodedPath()));

            // redirect the request to the selected host
            if (host != null) {
                Request.Builder requestBuilder;
                HttpUrl temp = null;
                try {
                    // Only the scheme and host change; the path and query are kept, e.g.
                    // /api/guesslike/score?id=1 goes to sandboxapi.shop.example with the same path
                    // and query.
                    temp = original.url().newBuilder()
                            .scheme(host.scheme())
                            .host(host.url().toURI().getHost())
                            .build();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                requestBuilder = original.newBuilder()
                        .url(temp);
                original = requestBuilder.build();
            }
            return chain.proceed(original);
        }
    }

    /**
     * Returns false when there is no active network at all, and otherwise reports whether that
     * network is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

/*
 * Fetches hot search results from the header-info endpoint and publishes them through a LiveData.
 * getHotResults sends the fixed string from getApiRequest to the service. A value is posted only
 * when the HTTP call succeeds, the body is present and its result code matches
 * APIResultCode.SUCCESS. Non-2xx responses, other result codes and network failures are only
 * logged, so observers keep whatever they last received. getApiName supplies the endpoint label
 * for every log line.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.ResponseSearch;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchRepo {

    private final String _TAG = BasicUtils.getClassTag(SearchRepo.class);
    /**
     * Starts as null and is created lazily by getObserver. The callbacks post to this field
     * directly, so getObserver must be called before a response arrives, or the post would be made
     * on a null field.
     */
    private MutableLiveData<ResponseSearch.result> observer;

    /**
     * Returns the MutableLiveData itself rather than a LiveData view, so callers can also set
     * values on it.
     */
    public MutableLiveData<ResponseSearch.result> getObserver() {

        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    public void getHotResults(Context context) {

        // The query is the fixed string from getApiRequest; nothing supplied by the caller goes
        // into this request.
        Call<ResponseSearch> call = RetrofitManager.getInstance(context).getHttpService().getWebHeader(getApiRequest());
        call.enqueue(new Callback<ResponseSearch>() {
            @Override
            public void onResponse(Call<ResponseSearch> call, Response<ResponseSearch> response) {

                // A non-2xx response is only logged. Unlike the push repositories, nothing is
                // posted here, so observers are not told the request ended.
                if (!response.isSuccessful()) { //有回應，但狀態碼非 2XX

                    try {
                        Log.e(_TAG, String.format(" \n" +
                                        "%s-> onResponse \n" +
                                        "msg: getting the response failed. \n" +
                                        "return fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                getApiName(),
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \n" +
                                        "%s -> onResponse \n" +
                                        "msg: getting the response failed. \n" +
                                        "IOException: %s",
                                getApiName(),
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                } else {

                    // A 2xx with no body, or a body whose result code is not SUCCESS, passes
                    // through without posting or logging.
                    if (response.body() != null) {

                        int code = response.body().getResultCode();
                        if (APIResultCode.SUCCESS.getValue() == code) {

                            Log.v(_TAG, String.format(" \n" +
                                            "%s \n" +
                                            "msg: get the response successfully! \n" +
                                            "response: %s",
                                    getApiName(),
                                    new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                            // Only the search-result part of the body is posted, not the whole
                            // response.
                            observer.postValue(response.body().getSearchResult());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseSearch> call, Throwable t) {

                // Each failure type is logged under its own label, and nothing is posted.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "%s \n" +
                                    "msg: onFailure \n" +
                                    "NoConnectivityException: %s",
                            getApiName(),
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "%s \n" +
                                    "msg: onFailure \n" +
                                    "SocketTimeoutException: %s",
                            getApiName(),
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n" +
                                    "%s \n" +
                                    "onFailure \n" +
                                    "other server error: %s",
                            getApiName(),
                            t.getLocalizedMessage()));
                }

            }
        });

    }

    /**
     * Returns a fixed request string that is passed to getWebHeader unchanged.
     */
    private String getApiRequest() {
        return "\u5b98\u7db2\u5927\u78bc";
    }

    /**
     * In this class the label appears only in the log lines of getHotResults.
     */
    public String getApiName() {
        return "api# /api/Common/HeaderInfo";
    }

}

/*
 * Fetches hot search results from the header-info API through Retrofit and hands the result block
 * to LiveData. getObserver makes a new LiveData on each call, and getHotResults posts to the
 * field, so getObserver must be called before getHotResults. A good response posts its result
 * block, a transport failure posts null, and an HTTP error posts nothing.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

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

public class SearchModel {
    private final String _TAG = BasicUtils.getClassTag(SearchModel.class);
    /**
     * Replaced on each getObserver call; a response posts to whichever instance the field holds
     * when it arrives.
     */
    private MutableLiveData<ResponseSearch.result> observer;

    /**
     * @return 取得熱門搜尋結果資料類型: ResponseSearch.result
     */
    public MutableLiveData<ResponseSearch.result> getObserver() {
        return observer = new MutableLiveData<>();
    }

    /**
     * Sends the request asynchronously with the fixed code from getApiRequest; both callbacks run
     * later, after this method has returned.
     */
    public void getHotResults(Context context) {
        RetrofitManager.getInstance(context).getHttpService().getWebHeader(getApiRequest())
                .enqueue(new Callback<ResponseSearch>() {
                    @Override
                    public void onResponse(Call<ResponseSearch> call, Response<ResponseSearch> response) {
                        // On a non-2xx response it logs the details and returns, so observers get
                        // no value at all.
                        if (!response.isSuccessful()) {
                            try {
                                Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", getApiName(), response.code(), response.message(), response.errorBody().string()));
                            } catch (IOException e) {
                                Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s", getApiName(), e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                            return;
                        }

                        // A 2xx response with an empty body posts nothing.
                        if (response.body() != null) {
                            Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully! \nresponse: %s", getApiName(), new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                            observer.postValue(response.body().getSearchResult());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseSearch> call, Throwable t) {
                        if (t instanceof NoConnectivityException) {
                            Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s", getApiName(), t.getLocalizedMessage()));
                        } else if (t instanceof SocketTimeoutException) {
                            Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s", getApiName(), t.getLocalizedMessage()));
                        } else {
                            Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s", getApiName(), t.getLocalizedMessage()));
                        }

                        // Observers get null after every transport failure, whatever its kind.
                        observer.postValue(null);
                    }
                });
    }

    /**
     * @return 取得請求代號
     */
    private String getApiRequest() {
        return "官網大碼";
    }

    /**
     * @return 取得API名稱
     */
    public String getApiName() {
        return "api# /api/Common/HeaderInfo";
    }

}

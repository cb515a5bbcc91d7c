/*
 * Loads one event's content from a caller-supplied URL and publishes it through a LiveData holder.
 * loadEventContent pairs a Bearer header built from the stored access token with that URL, logs
 * the URL, and enqueues the call. The callback posts the parsed ResponseEventContent on a 2xx
 * reply with a body, and null in every other case. In this repository's failure callback, an
 * HttpException logs its status code instead of a message.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class EventContentRepo {
	private final String _TAG = BasicUtils.getClassTag(EventContentRepo.class);
	/**
	 * The same holder receives the result of every load on this instance, so loading a second
	 * event replaces the first event's content.
	 */
	private final MutableLiveData<ResponseEventContent> observer = new MutableLiveData<>();
	
	public LiveData<ResponseEventContent> getObserver() {
		return observer;
	}
	
	/**
	 * url is logged and forwarded unchanged to getEventContent; this method does no checking of
	 * it.
	 */
	public void loadEventContent(Context context, String url) {
		
		// Including "Bearer" before access token. E.g: "Bearer <access_token>"
		String accessToken = "Bearer " + AccountUtils.getAccessToken(context);
		
		Log.d(_TAG, String.format(" \nfunc: %s\nrequest: %s",
				"loadEventContent", url));
		
		// The network call runs off the calling thread, and the result arrives later through
		// postValue.
		RetrofitManager.getInstance(context).getHttpService()
				.getEventContent(accessToken, url)
				.enqueue(new Callback<ResponseEventContent>() {
					@Override
					public void onResponse(@NonNull Call<ResponseEventContent> call, @NonNull Response<ResponseEventContent> response) {
						
						// get status failed
						if (!response.isSuccessful()) {
							// Statuses outside 200-299 are logged with their error body. Reading
							// that body can throw an IOException, which is caught so the null post
							// below still runs.
							try {
								//noinspection ConstantConditions
								Log.e(_TAG, String.format(" \nfunc: %s \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
										"loadEventContent", "api# /api/stylewall/eventcontent",
										response.code(), response.message(), response.errorBody().string()));
							} catch (IOException e) {
								Log.e(_TAG, String.format(" \nfunc: %s \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
										"loadEventContent", "api# /api/stylewall/eventcontent",
										e.getLocalizedMessage()));
								e.printStackTrace();
							}
							// Observers receive null without the status code, so they must treat
							// every null as "no content available".
							observer.postValue(null);
							return;
						}
						
						// response successfully
						if (response.body() == null) {
							// no content
							observer.postValue(null);
							// An empty 2xx reply, such as 204, posts null just like an error.
							return;
						}
						Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!",
								"api# /api/stylewall/eventcontent"));
						// A non-null parsed body from a 2xx reply is the only value passed to
						// observers.
						observer.postValue(response.body());
					}
					
					@Override
					public void onFailure(@NonNull Call<ResponseEventContent> call, @NonNull Throwable t) {
						// This has one more branch than the other transport-failure handlers here:
						// an HttpException logs just its numeric status code rather than a
						// message. Any other throwable falls to the generic message.
						if (t instanceof NoConnectivityException)
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nNoConnectivityException: %s",
									"loadEventContent", "api# /api/stylewall/eventcontent", t.getLocalizedMessage()));
						
						else if (t instanceof SocketTimeoutException)
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
									"loadEventContent", "api# /api/stylewall/eventcontent", t.getLocalizedMessage()));
						
						else if (t instanceof HttpException)
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nHttpException: %s",
									"loadEventContent", "api# /api/stylewall/eventcontent", ((HttpException) t).code()));
						
						else
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nother server error: %s",
									"loadEventContent", "api# /api/stylewall/eventcontent", t.getLocalizedMessage()));
						
						// Whatever the failure type, observers receive null.
						observer.postValue(null);
					}
				});
	}
}

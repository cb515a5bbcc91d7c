/*
 * Loads the activity events for the signed-in user and publishes them through a LiveData holder.
 * loadActivityEvents sends only a Bearer authorization header built from the stored access token,
 * with no request body. Through the enqueued callback it posts the parsed ResponseActivityEvents
 * on success, or null when the status is not 2xx, the body is empty, or the transport fails.
 * Subscribe through getObserver before calling loadActivityEvents so that the posted value is not
 * missed by a late observer's first delivery.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEventsRepo {
	private final String _TAG = BasicUtils.getClassTag(ActivityEventsRepo.class);
	/**
	 * A single holder is reused across calls, so each load replaces the previous result instead of
	 * adding to it.
	 */
	private final MutableLiveData<ResponseActivityEvents> observer = new MutableLiveData<>();
	
	public LiveData<ResponseActivityEvents> getObserver() {
		return observer;
	}
	
	/**
	 * No request parameters are taken; the server decides what to return from the authorization
	 * header alone.
	 */
	public void loadActivityEvents(Context context) {
		
		// Including "Bearer" before access token. E.g: "Bearer <access_token>"
		String accessToken = "Bearer " + AccountUtils.getAccessToken(context);
		
		// Only the function name is logged, because the request carries nothing but the header.
		Log.d(_TAG, String.format(" \nfunc: %s",
				"loadActivityEvents"));
		
		// enqueue returns immediately, and the outcome reaches observers later through postValue
		// on the main thread.
		RetrofitManager.getInstance(context).getHttpService()
				.getActivityEvents(accessToken)
				.enqueue(new Callback<ResponseActivityEvents>() {
					@Override
					public void onResponse(@NonNull Call<ResponseActivityEvents> call, @NonNull Response<ResponseActivityEvents> response) {
						
						// get status failed
						if (!response.isSuccessful()) {
							// A non-2xx status is logged together with its error body text. An
							// IOException while reading that body is caught so execution still
							// reaches the null post.
							try {
								//noinspection ConstantConditions
								Log.e(_TAG, String.format(" \nfunc: %s \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
										"loadActivityEvents", "api# /api/stylewall/activityevents",
										response.code(), response.message(), response.errorBody().string()));
							} catch (IOException e) {
								Log.e(_TAG, String.format(" \nfunc: %s \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
										"loadActivityEvents", "api# /api/stylewall/activityevents",
										e.getLocalizedMessage()));
								e.printStackTrace();
							}
							// null is the only failure signal observers get; the log holds the
							// status code.
							observer.postValue(null);
							return;
						}
						
						// response successfully
						if (response.body() == null) {
							// no content
							observer.postValue(null);
							// A 2xx status without a body, for example 204, is reported exactly
							// like a failure.
							return;
						}
						Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!",
								"api# /api/stylewall/activityevents"));
						// The parsed body is posted only when the status is 2xx and the body is
						// non-null.
						observer.postValue(response.body());
					}
					
					@Override
					public void onFailure(@NonNull Call<ResponseActivityEvents> call, @NonNull Throwable t) {
						// The branches pick a log message by exception type and do not change what
						// observers receive.
						if (t instanceof NoConnectivityException)
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nNoConnectivityException: %s",
									"loadActivityEvents", "api# /api/stylewall/activityevents", t.getLocalizedMessage()));
						
						else if (t instanceof SocketTimeoutException)
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
									"loadActivityEvents", "api# /api/stylewall/activityevents", t.getLocalizedMessage()));
						
						else
							Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nother server error: %s",
									"loadActivityEvents", "api# /api/stylewall/activityevents", t.getLocalizedMessage()));
						
						// Every transport failure posts null, matching the HTTP-error and
						// empty-body paths.
						observer.postValue(null);
					}
				});
	}
}

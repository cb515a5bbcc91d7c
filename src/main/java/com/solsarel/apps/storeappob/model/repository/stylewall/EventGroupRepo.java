/*
 * Requests one page of event groups filtered by search key and status, in a chosen sort order, and
 * publishes the page through a LiveData holder. loadEventGroup packs its arguments into a
 * RequestEventGroup, converting the sort choice through its getValue(). It then logs that body as
 * JSON and enqueues the call with a Bearer header built from the stored access token. The callback
 * posts the parsed ResponseEventGroup on a 2xx reply with a body, or null otherwise, so paging
 * callers see each new page replace the last.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestEventGroup;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unused")
public class EventGroupRepo {
	private final String _TAG = BasicUtils.getClassTag(EventGroupRepo.class);
	/**
	 * Every page request on this instance posts into this one holder, so results are not
	 * accumulated across pages.
	 */
	private final MutableLiveData<ResponseEventGroup> observer = new MutableLiveData<>();
	
	public LiveData<ResponseEventGroup> getObserver() {
		return observer;
	}
	
	/**
	 * sortMethod must be non-null because its getValue() is read while building the body.
	 * pageIndex, pageSize and status are passed along as given, with no range checks here.
	 */
	public void loadEventGroup(Context context, String searchKey, int pageIndex, int pageSize,
							   int status, StyleCollectionRepo.SORT_METHOD sortMethod) {
		
		// Including "Bearer" before access token. E.g: "Bearer <access_token>"
		String accessToken = "Bearer " + AccountUtils.getAccessToken(context);
		
		RequestEventGroup body = new RequestEventGroup(searchKey, pageIndex, pageSize, status, sortMethod.getValue());
		
		// Null fields stay in the logged JSON because of serializeNulls, so an absent searchKey
		// shows as null rather than vanishing.
		Log.d(_TAG, String.format(" \nfunc: %s\nrequest: %s",
				"loadEventGroup", new GsonBuilder()
						.setPrettyPrinting().serializeNulls().create().toJson(body)));
		
		// The call is asynchronous, so loadEventGroup returns before the page arrives through
		// postValue.
		RetrofitManager.getInstance(context).getHttpService()
				.getEventGroup(accessToken, body).enqueue(new Callback<ResponseEventGroup>() {
			@Override
			public void onResponse(@NonNull Call<ResponseEventGroup> call, @NonNull Response<ResponseEventGroup> response) {
				
				// get status failed
				if (!response.isSuccessful()) {
					// A non-2xx status is logged with its error body text. An IOException while
					// reading the body is caught so that null is still posted.
					try {
						//noinspection ConstantConditions
						Log.e(_TAG, String.format(" \nfunc: %s \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
								"loadEventGroup", "api# /api/stylewall/eventgroup",
								response.code(), response.message(), response.errorBody().string()));
					} catch (IOException e) {
						Log.e(_TAG, String.format(" \nfunc: %s \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
								"loadEventGroup", "api# /api/stylewall/eventgroup",
								e.getLocalizedMessage()));
						e.printStackTrace();
					}
					// Observers get null without the status, so a failed page looks the same as an
					// empty reply.
					observer.postValue(null);
					return;
				}
				
				// response successfully
				if (response.body() == null) {
					// no content
					observer.postValue(null);
					// A 2xx reply without a body, for example 204, is reported as null.
					return;
				}
				Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!",
						"api# /api/stylewall/eventgroup"));
				// Only here does a real page reach observers.
				observer.postValue(response.body());
			}
			
			@Override
			public void onFailure(@NonNull Call<ResponseEventGroup> call, @NonNull Throwable t) {
				// The exception type chooses only the log message; all branches lead to the same
				// null post.
				if (t instanceof NoConnectivityException)
					Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nNoConnectivityException: %s",
							"loadEventGroup", "api# /api/stylewall/eventgroup", t.getLocalizedMessage()));
				
				else if (t instanceof SocketTimeoutException)
					Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
							"loadEventGroup", "api# /api/stylewall/eventgroup", t.getLocalizedMessage()));
				
				else
					Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nother server error: %s",
							"loadEventGroup", "api# /api/stylewall/eventgroup", t.getLocalizedMessage()));
				
				// Transport failures post null, like the other failure paths.
				observer.postValue(null);
			}
		});
	}
}

/*
 * Fetches the follow-collection view for the signed-in user and publishes the result through a
 * LiveData holder. viewFollowCollection prefixes the stored access token with "Bearer " and logs
 * the RequestCollection body as JSON. It then enqueues the call, and the callback posts the parsed
 * ResponseViewFollowCollection on success or null on any failure. The holder is final and created
 * once, so a subscription made through getObserver before the first request keeps receiving the
 * results of later requests.
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponseViewFollowCollection;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StyleViewFollowCollectionRepo {
	private static final String _TAG = BasicUtils.getClassTag(StyleViewFollowCollectionRepo.class);
	/**
	 * Shared by every call on this instance; each request's outcome replaces the last posted
	 * value.
	 */
	private final MutableLiveData<ResponseViewFollowCollection> observer = new MutableLiveData<>();
	
	public LiveData<ResponseViewFollowCollection> getObserver() {
		return observer;
	}
	
	public void viewFollowCollection(Context context, RequestCollection body) {
		// including "bearer" before access token. e.g: "Bearer <access_token>"
		String accessToken = "Bearer " + AccountUtils.getAccessToken(context);
		
		// log
		Log.v(_TAG, String.format(" \nfunc: viewFollowCollection \nrequest: %s",
				new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(body)));
		
		// The request runs asynchronously, so viewFollowCollection returns before any value is
		// posted, and postValue hands the result over to the main thread.
		RetrofitManager.getInstance(context).getHttpService().viewFollowCollection(accessToken, body).enqueue(new Callback<ResponseViewFollowCollection>() {
			@Override
			public void onResponse(@NonNull Call<ResponseViewFollowCollection> call,
								   @NonNull Response<ResponseViewFollowCollection> response) {
				
				// get status failed
				if (!response.isSuccessful()) {
					// This is reached for status codes outside 200-299. The error body is consumed
					// only to log it, and an IOException while reading it is caught so that null
					// is still posted afterwards.
					try {
						//noinspection ConstantConditions
						Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
								"api# /api/StyleUser/ViewFollowCollection", response.code(), response.message(), response.errorBody().string()));
					} catch (IOException e) {
						Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
								"api# /api/StyleUser/ViewFollowCollection", e.getLocalizedMessage()));
						e.printStackTrace();
					}
					// The null carries no status code, so observers cannot distinguish a 401 from
					// a 500 here.
					observer.postValue(null);
					return;
				}
				
				// response successfully
				if (response.body() == null) {
					// no content
					observer.postValue(null);
					// A success with an empty body, for example HTTP 204, is treated like a
					// failure and posts null.
					return;
				}
				Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/StyleUser/ViewFollowCollection"));
				// Only a 2xx response with a body delivers real data to observers.
				observer.postValue(response.body());
			}
			
			@Override
			public void onFailure(@NonNull Call<ResponseViewFollowCollection> call, @NonNull Throwable t) {
				// The three branches change only the log text; all of them fall through to the
				// single null post below.
				if (t instanceof NoConnectivityException)
					Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s",
							"api# /api/StyleUser/ViewFollowCollection", t.getLocalizedMessage()));
				
				else if (t instanceof SocketTimeoutException)
					Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
							"api# /api/StyleUser/ViewFollowCollection", t.getLocalizedMessage()));
				
				else
					Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s",
							"api# /api/StyleUser/ViewFollowCollection", t.getLocalizedMessage()));
				
				// Transport failures such as no connection or a timeout end the same way as HTTP
				// errors: observers get null.
				observer.postValue(null);
			}
		});
	}
}

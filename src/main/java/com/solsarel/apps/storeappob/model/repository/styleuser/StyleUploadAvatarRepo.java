/*
 * Sends the signed-in user's avatar upload to the server in the background and reports the outcome
 * through one LiveData holder. uploadUserAvatar builds a Bearer authorization header from the
 * stored access token, logs the request body as JSON, and enqueues the call. The Retrofit callback
 * then posts either the parsed response body or null into the same holder that getObserver hands
 * out. Callers subscribe to getObserver and then call uploadUserAvatar. Every failure path posts
 * null, so the specific cause shows up only in the log.
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestUploadAvatar;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StyleUploadAvatarRepo {
	private static final String _TAG = BasicUtils.getClassTag(StyleUploadAvatarRepo.class);
	/**
	 * One result holder serves every upload made through this instance, so a new upload's outcome
	 * overwrites the previous value rather than queueing behind it.
	 */
	private MutableLiveData<ResponseBaseHasResult> observer = new MutableLiveData<>();
	
	public LiveData<ResponseBaseHasResult> getObserver() {
		// The holder is recreated only when the field is null, so repeated calls return the same
		// instance that the callbacks post into.
		if (observer == null) {
			observer = new MutableLiveData<>();
		}
		return observer;
	}
	
	public void uploadUserAvatar(Context context, RequestUploadAvatar body) {
		// including "bearer" before access token. e.g: "Bearer <access_token>"
		String accessToken = "Bearer " + AccountUtils.getAccessToken(context);
		
		// serializeNulls keeps fields that are null in the logged JSON instead of dropping them,
		// so the log shows the full request shape.
		Log.d(_TAG, String.format(" \nfunc: uploadUserAvatar \nrequest: %s",
				new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(body)));
		
		// enqueue returns at once and the callback runs later, which is why results go through
		// postValue; if two values are posted before the main thread handles them, observers see
		// only the later one.
		RetrofitManager.getInstance(context).getHttpService()
				.uploadAvatar(accessToken, body)
				.enqueue(new Callback<ResponseBaseHasResult>() {
					@Override
					public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
						
						// get status failed
						if (!response.isSuccessful()) {
							// A status outside 200-299, such as 401 or 500, lands here. The error
							// body is read as text only for the log, and a failure while reading
							// it is caught so that the null result below is still posted.
							try {
								//noinspection ConstantConditions
								Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
										"api# /api/StyleUser/UploadAvatar", response.code(), response.message(), response.errorBody().string()));
							} catch (IOException e) {
								Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
										"api# /api/StyleUser/UploadAvatar", e.getLocalizedMessage()));
								e.printStackTrace();
							}
							// Observers get null with no status code or message, so the log above
							// is the only record of which error happened.
							observer.postValue(null);
							return;
						}
						
						// response successfully
						if (response.body() == null) {
							// no content
							observer.postValue(null);
							// A 2xx reply with no parsable body, for example 204 No Content, is
							// also reported as null, so observers cannot tell it apart from a
							// failure.
							return;
						}
						Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/StyleUser/UploadAvatar"));
						// This is reached only by a 2xx response that has a body, and it delivers
						// that parsed body.
						observer.postValue(response.body());
					}
					
					@Override
					public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
						// The transport-failure branches differ only in the text they log: a
						// missing connection, a timeout, or anything else.
						if (t instanceof NoConnectivityException)
							Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s",
									"api# /api/StyleUser/UploadAvatar", t.getLocalizedMessage()));
						
						else if (t instanceof SocketTimeoutException)
							Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
									"api# /api/StyleUser/UploadAvatar", t.getLocalizedMessage()));
						
						else
							Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s",
									"api# /api/StyleUser/UploadAvatar", t.getLocalizedMessage()));
						
						// Every transport failure ends with the same null post as the HTTP-error
						// path.
						observer.postValue(null);
					}
				});
	}
}

/*
 * Sends a forgot-password verification request through the shared Retrofit HTTP service and
 * reports the outcome on two LiveData channels: the parsed response on success, a message string
 * on failure. The two entry points follow the same flow and differ only in the service method they
 * call; the multiple-account one also passes the email. Each enqueues its call, so the result
 * arrives later in a callback and is handed on with postValue. Both methods post to the same two
 * LiveData objects, so an observer cannot tell which request a value came from.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.account.RequestForgotPassword;
import com.solsarel.apps.storeappob.model.api.account.ResponseCustomizedSendForgotPassword;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountForgotPasswordModel {
    private final String _TAG = BasicUtils.getClassTag(AccountForgotPasswordModel.class);

    /**
     * to use the MutableLiveData as the observer
     */
    private final MutableLiveData<ResponseCustomizedSendForgotPassword> successfulObserver = new MutableLiveData<>();
    /**
     * Receives a text reason for any failure: a fixed marker for a non-2xx reply, the exception's
     * own message when there is no connectivity, or fixed Chinese text for a timeout or any other
     * error.
     */
    private final MutableLiveData<String> failedObserver = new MutableLiveData<>();

    public AccountForgotPasswordModel(){}

    /**
     * Each LiveData keeps only its latest value, so an observer attached after several requests
     * sees just the most recent result.
     */
    public MutableLiveData<ResponseCustomizedSendForgotPassword> getSuccessfulObserver() { return this.successfulObserver; }
    public MutableLiveData<String> getFailedObserver() { return this.failedObserver; }

    /**
     * Logs the whole request with null fields included, then asks for the single-account SMS using
     * the mobile number, the api value and the name taken from the request.
     */
    public void sendVerificationCode_singleAccount(Context context, @NotNull RequestForgotPassword request){
        Log.v(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: send the verification code to user! \nrequest: %s",
                "/api/Common/SendForgotPasswordSMS",
                new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)
        ));

        // The call is only built here; no network traffic happens until enqueue runs it.
        final Call<ResponseCustomizedSendForgotPassword> call = RetrofitManager.getInstance(context)
                .getHttpService()
                .sendForgotPasswordVCode_single(request.getMobile(), request.getApiValue(), request.getName());

        // enqueue returns at once and later calls exactly one of onResponse or onFailure, which is
        // why results go out through postValue rather than a return value.
        call.enqueue(new Callback<ResponseCustomizedSendForgotPassword>() {
            @Override
            public void onResponse(@NotNull Call<ResponseCustomizedSendForgotPassword> call, @NotNull Response<ResponseCustomizedSendForgotPassword> response) {
                // A reply with a non-2xx status still lands in onResponse, not onFailure, so HTTP
                // errors are handled in this branch.
                if(!response.isSuccessful()){
                    try{
                        // Reading errorBody with string() consumes the stream and can throw
                        // IOException; the catch keeps that from skipping the failure post below.
                        Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n#%s \nmsg: getting response failed. \nnetwork status = %d \nHTTP status message = %s \nerror body = %s",
                                "/api/Common/SendForgotPasswordSMS",
                                response.code(),
                                response.message(),
                                response.errorBody().string()));
                    }catch(IOException e){
                        Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: getting response failed \nIOException: %s",
                                "/api/Common/SendForgotPasswordSMS",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    // The same fixed marker is posted for every HTTP error code, so observers
                    // cannot read the status from it; the code and error body appear only in the
                    // log.
                    getFailedObserver().postValue("!response.isSuccessful()");
                    return;
                }
                Log.v(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: getting response successful \nresponse: %s",
                        "/api/Common/SendForgotPasswordSMS",
                        new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                // A 2xx reply sends its body to the success channel as received.
                getSuccessfulObserver().postValue(response.body());
            }

            @Override
            public void onFailure(@NotNull Call<ResponseCustomizedSendForgotPassword> call, @NotNull Throwable t) {
                // Transport failures are sorted by exception type: no connectivity passes the
                // exception message on, a socket timeout and everything else get fixed Chinese
                // texts, and each case still posts to the failure channel.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: onFailure -> getting response failed. \nNoConnectivityException: %s",
                            "/api/Common/SendForgotPasswordSMS",
                            t.getLocalizedMessage()));
                    getFailedObserver().postValue(t.getMessage());
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: onFailure -> getting response failed. \nSocketTimeoutException: %s",
                                    "/api/Common/SendForgotPasswordSMS",
                                    t.getLocalizedMessage()));
                    getFailedObserver().postValue("連線逾時");
                } else {
                    // unexpected error:
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_singleAccount \n%s \nmsg: onFailure -> getting response failed. \nother server error: %s",
                            "/api/Common/SendForgotPasswordSMS",
                            t.getLocalizedMessage()));
                    getFailedObserver().postValue("伺服器問題，請稍候再試");
                }
            }
        });
    }

    /**
     * Works like the single-account method, except that the service call also carries the email
     * from the request; its results go to the same two LiveData objects.
     */
    public void sendVerificationCode_multipleAccount(Context context, @NotNull RequestForgotPassword request){
        Log.v(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: send the verification code to user! \nrequest: %s",
                "/api/Common/SendForgotPasswordSMS",
                new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)
        ));

        // Mobile, email, api value and name are passed in that order to the multiple-account
        // service method.
        final Call<ResponseCustomizedSendForgotPassword> call = RetrofitManager.getInstance(context)
                .getHttpService()
                .sendForgotPasswordVCode_multiple(request.getMobile(), request.getEmail(), request.getApiValue(), request.getName());

        call.enqueue(new Callback<ResponseCustomizedSendForgotPassword>() {
            @Override
            public void onResponse(@NotNull Call<ResponseCustomizedSendForgotPassword> call, @NotNull Response<ResponseCustomizedSendForgotPassword> response) {
                // Non-2xx replies come here, get logged with status and error body, and end with
                // the same fixed marker posted as failure.
                if(!response.isSuccessful()){
                    try{
                        Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n#%s \nmsg: getting response failed. \nnetwork status = %d \nHTTP status message = %s \nerror body = %s",
                                "/api/Common/SendForgotPasswordSMS",
                                response.code(),
                                response.message(),
                                response.errorBody().string()));
                    }catch(IOException e){
                        Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: getting response failed \nIOException: %s",
                                "/api/Common/SendForgotPasswordSMS",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    getFailedObserver().postValue("!response.isSuccessful()");
                    return;
                }
                Log.v(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: getting response successful \nresponse: %s",
                        "/api/Common/SendForgotPasswordSMS",
                        new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                getSuccessfulObserver().postValue(response.body());
            }

            @Override
            public void onFailure(@NotNull Call<ResponseCustomizedSendForgotPassword> call, @NotNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: onFailure -> getting response failed. \nNoConnectivityException: %s",
                            "/api/Common/SendForgotPasswordSMS",
                            t.getLocalizedMessage()));
                    // With no connectivity the exception message itself becomes the failure text,
                    // unlike the fixed texts posted in the other two branches.
                    getFailedObserver().postValue(t.getMessage());
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: onFailure -> getting response failed. \nSocketTimeoutException: %s",
                            "/api/Common/SendForgotPasswordSMS",
                            t.getLocalizedMessage()));
                    getFailedObserver().postValue("連線逾時");
                } else {
                    // unexpected error:
                    Log.e(_TAG, String.format(" \nfunc: sendVerificationCode_multipleAccount \n%s \nmsg: onFailure -> getting response failed. \nother server error: %s",
                            "/api/Common/SendForgotPasswordSMS",
                            t.getLocalizedMessage()));
                    getFailedObserver().postValue("伺服器問題，請稍候再試");
                }
            }
        });
    }
}

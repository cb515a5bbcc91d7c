/*
 * Declares the backend HTTP endpoints as a Retrofit interface: each method maps to one request,
 * and callers get back a Call that they execute or enqueue themselves. Paths start with a slash,
 * so Retrofit resolves them against the host root of whatever base URL the client is built with,
 * dropping any path segment in that URL. Form endpoints send their @Field values as a url-encoded
 * body, and JSON endpoints send a @Body object through the client's converter. User-scoped calls
 * take the Authorization header value as a parameter instead of adding it automatically.
 */
package com.solsarel.apps.storeappob.model.service;

import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.ResponseCustomizedAppVersion;
import com.solsarel.apps.storeappob.model.api.account.ResponseCustomizedSendForgotPassword;
import com.solsarel.apps.storeappob.model.api.common.RequestAddDeviceLog;
import com.solsarel.apps.storeappob.model.api.common.ResponseCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.ResponsePushMessage;
import com.solsarel.apps.storeappob.model.api.common.ResponseSearch;
import com.solsarel.apps.storeappob.model.api.questionnaire.RequestSetQuestionnaire;
import com.solsarel.apps.storeappob.model.api.questionnaire.RequestUploadPictures;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestPersonEdit;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestUploadAvatar;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonalCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponseViewFollowCollection;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestEventGroup;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestSetContentEvent;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestStyleCollection;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.solsarel.apps.storeappob.model.model.GuessLikeModel;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpService {
    public static final String contentType_json = "Content-Type:application/json";
    public static final String contentType_urlencoded = "Content-Type:application/x-www-form-urlencoded";
    /**
     * A compile-time constant, so every method that lists it sends the same origin value whichever
     * environment's base address the client was built with.
     */
    public static final String origin = "origin:https://sandboxapi.shop.example";

    //region 註冊，登入，帳號相關功能API
    //region Account 登入
    @Headers(value = {contentType_urlencoded, origin})
    @FormUrlEncoded
    @POST("/query/token")
    Call<Object> loginAccount(@Field("grant_type") String grant_type,
                              @Field("client_id") String client_id,
                              @Field("client_secret") String client_secret,
                              @Field("no_recaptcha") int no_recaptcha,
                              @Field("deviceid") String deviceid,
                              @Field("deviceToken") String deviceToken,
                              @Field("devicePlatform") String devicePlatform,

                              @Field("username") String username,
                              @Field("password") String password);

    /**
     * The token path serves three calls here, loginAccount, this one and getNewAccessToken, told
     * apart only by the grant_type value and the extra fields: username and password, a
     * caller-built map, or refresh_token. Here the credentials come as a FieldMap, so the caller
     * picks the keys, and each map entry becomes its own form field after the fixed device fields.
     */
    @Headers(value = {contentType_urlencoded, origin})
    @FormUrlEncoded
    @POST("/query/token")
    Call<Object> loginThreeParty(@Field("grant_type") String grant_type,
                                 @Field("client_id") String client_id,
                                 @Field("client_secret") String client_secret,
                                 @Field("no_recaptcha") int no_recaptcha,

                                 @Field("deviceid") String deviceid,
                                 @Field("deviceToken") String deviceToken,
                                 @Field("devicePlatform") String devicePlatform,

                                 @FieldMap HashMap<String, String> params);

    /**
     * mobileCountryNo is a boxed Integer, so passing null leaves the field out of the form instead
     * of sending zero. no_recaptcha is a String here, while the token calls send it as an int.
     */
    @Headers(contentType_urlencoded)
    @FormUrlEncoded
    @POST("/api/Common/RegisterUserAccount")
    Call<ResponseBaseHasResult> registerAccount(@Field("Mobile") String mobile,
                                                @Field("Password") String password,
                                                @Field("ConfirmPassword") String confirmPassword,
                                                @Field("no_recaptcha") String no_recaptcha,
                                                @Field("Platform") String platform,
                                                @Field("mobileCountryNo") Integer mobileCountryNo);

    /**
     * Same fixed fields as registerAccount plus a caller-supplied map. A map key that repeats a
     * fixed field name produces two form fields with that name.
     */
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    @POST("/api/Common/RegisterUserAccount")
    Call<ResponseBaseHasResult> registerThreeParty(@Field("Mobile") String mobile,
                                                   @Field("Password") String password,
                                                   @Field("ConfirmPassword") String confirmPassword,
                                                   @Field("no_recaptcha") String no_recaptcha,
                                                   @Field("Platform") String platform,

                                                   @FieldMap HashMap<String, String> params,
                                                   @Field("mobileCountryNo") Integer mobileCountryNo);

    /**
     * Sends no form fields, so only the Authorization header value passed in identifies the
     * customer.
     */
    @Headers(contentType_urlencoded)
    @POST("/api/Account/CheckCustomerValid")
    Call<ResponseBaseHasResult> checkCustomerValid(@Header("Authorization") String authorization);

    /**
     * Shares its path with sendForgotPasswordVCode_single; the two differ only in whether an email
     * field is sent. A null email or mobileCountryNo is left out of the form.
     */
    @POST("/api/Common/SendForgotPasswordSMS")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<ResponseCustomizedSendForgotPassword> sendForgotPasswordVCode_multiple(
            @Field("mobile") String mobile,
            @Field("email") String email,
            @Field("mobileCountryNo") Integer mobileCountryNo,
            @Field("name") String name);

    /**
     * With no email parameter at all, the request carries no email key, not even an empty one.
     */
    @POST("/api/Common/SendForgotPasswordSMS")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<ResponseCustomizedSendForgotPassword> sendForgotPasswordVCode_single(
            @Field("mobile") String mobile,
            @Field("mobileCountryNo") Integer mobileCountryNo,
            @Field("name") String name);

    /**
     * Returns Call<Object>, so the body arrives untyped and callers must read the result by key
     * instead of through a response class. The same holds for the next two calls and for the token
     * calls.
     */
    @POST("/api/Common/SendValidateSMS")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<Object> sendVerificationCode(@Field("id") String id,
                                      @Field("mobile") String mobile,
                                      @Field("mobileCountryNo") Integer mobileCountryNo);

    /**
     * Posts the code back together with id, mobile and mobileCountryNo, the same identifying
     * fields sendVerificationCode sends.
     */
    @POST("/api/Common/MessageValidate")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<Object> verifyVerificationCode(@Field("id") String id,
                                        @Field("code") String code,
                                        @Field("mobile") String mobile,
                                        @Field("mobileCountryNo") Integer mobileCountryNo);

    /**
     * Both password fields are sent as given; nothing in this interface checks that they match.
     */
    @POST("/api/Common/ResetPassword")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<Object> resetPassword(@Field("id") String id,
                               @Field("password") String password,
                               @Field("confirmPassword") String confirmPassword);

    /**
     * Mixes the caller's Authorization header value with a single form field, returnurl, spelled
     * in lower case.
     */
    @POST("/api/Account/KwWeb")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<ResponseBaseHasResult> kwWeb(@Header("Authorization") String authorization,
                                      @Field("returnurl") String returnUrl);

    //鏈結第三方帳號
    @POST("/api/Common/CombineExternalAccount")
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    Call<ResponseBaseHasResult> linkThreePartyAccount(@Field("account") String account,
                                                      @Field("password") String password,
                                                      @Field("edm") int edm,

                                                      @Field("id") /*accessCode*/String id,
                                                      @Field("type") /*loginType*/int type,
                                                      @Field("platform") /*devicePlatform*/String platform);
    //endregion
    //region StyleUser 個人
    //取得網站header資訊
    @FormUrlEncoded
    @POST("/api/Common/HeaderInfo")
    @Headers(value = contentType_urlencoded)
    Call<ResponseSearch> getWebHeader(@Field("Shop") String shop);

    //取得推播訊息的內容
    @FormUrlEncoded
    @POST("/api/MessagePool/GetMessagePoolData")
    @Headers(value = contentType_urlencoded)
    Call<ResponsePushMessage> getPushMessage(@Field("PushMessageId") String pushMessageId,
                            @Field("DeviceId") String deviceId);

    //紀錄登入log
    @FormUrlEncoded
    @POST("/api/Account/LoginProcess")
    @Headers(value = contentType_urlencoded)
    Call<ResponseBaseHasResult> sendLoginProgress(@Header("Authorization") String authorization,
                                                  @Field("type") String type,
                                                  @Field("loginFrom") String loginFrom,
                                                  @Field("userAgent") String userAgent);

    //取得新的存取權杖
    @Headers(value = {contentType_urlencoded, origin})

    @FormUrlEncoded
    @POST("/query/token")
    Call<Object> getNewAccessToken(@Field("grant_type") String grant_type,
                                        @Field("client_id") String client_id,
                                        @Field("client_secret") String client_secret,
                                        @Field("no_recaptcha") int no_recaptcha,

                                        @Field("deviceid") String deviceId,
                                        @Field("deviceToken") String deviceToken,
                                        @Field("devicePlatform") String devicePlatform,

                                        @Field("refresh_token") String refreshToken);

    //取得目前app升級的版本資訊
    @GET("/api/system/version")
    @Headers(value = {contentType_json})
    Call<ResponseCustomizedAppVersion> getAppVersion();

    /**
     * The store goes in as a form field and the user through the header. The response type is the
     * generic result wrapper, so the caller must read the count out of it.
     */
    @Headers(value = contentType_urlencoded)
    @FormUrlEncoded
    @POST("/api/Cart/CartItemCount")
    Call<ResponseBaseHasResult> getCartItemCounts(@Header("Authorization") String authorization,
                                                  @Field("store") String store);
    //endregion
    //region Stylewall
    @GET("/api/stylewall/activityevents")
    Call<ResponseActivityEvents> getActivityEvents(@Header("Authorization") String authorization);

    /**
     * ContentId goes into the query string. A null contentId is dropped from the URL by Retrofit
     * instead of being sent empty.
     */
    @GET("/api/stylewall/recommendevents")
    Call<ResponseRecommendEvents> getRecommendEvents(@Header("Authorization") String authorization,
                                                     @Query("ContentId") String contentId);

    /**
     * Same shape as getRecommendEvents: the header identifies the user and ContentId is the only
     * query parameter.
     */
    @GET("/api/stylewall/recommendstyles")
    Call<ResponseRecommendStyles> getRecommendStyles(@Header("Authorization") String authorization,
                                                     @Query("ContentId") String contentId);

    @POST("/api/stylewall/eventgroup")
    Call<ResponseEventGroup> getEventGroup(@Header("Authorization") String authorization,
                                           @Body RequestEventGroup requestEventGroup);

    /**
     * Detail lookup keyed by ContentId, the same parameter the recommend calls above take.
     */
    @GET("/api/stylewall/eventcontent")
    Call<ResponseEventContent> getEventContent(@Header("Authorization") String authorization,
                                               @Query("ContentId") String contentId);

    @POST("/api/stylewall/stylecollection")
    Call<ResponseStyleCollection> getStyleCollection(@Header("Authorization") String authorization,
                                                     @Body RequestStyleCollection requestStyleCollection);

    /**
     * Like getEventContent, a GET whose only inputs are the header and the ContentId query value.
     */
    @GET("/api/stylewall/stylecontent")
    Call<ResponseStyleContent> getStyleContent(@Header("Authorization") String authorization,
                                               @Query("ContentId") String contentId);

    @Headers(contentType_json)
    @POST("/api/stylewall/setcontentevent")
    Call<ResponseBaseHasResult> setContentEvent(@Header("Authorization") String authorization,
                                                @Body RequestSetContentEvent requestSetContentEvent);
    //endregion
    //region StyleUser 用戶
    @Headers(contentType_json)
    @POST("/api/styleuser/viewfollowcollection")
    Call<ResponseViewFollowCollection> viewFollowCollection(@Header("Authorization") String authorization,
                                                            @Body RequestCollection collection);

    /**
     * Follow state is changed through a JSON body. viewFollowCollection above and
     * getPersonalCollection below both use RequestCollection as their body type.
     */
    @Headers(contentType_json)
    @POST("/api/styleuser/setfollowpersonal")
    Call<ResponseBaseHasResult> setFollowPersonal(@Header("Authorization") String authorization,
                                                  @Body RequestSetFollowPersonal requestSetFollowPersonal);

    /**
     * Looks up a profile by PersonalId. getPersonal below takes only the Authorization header, and
     * both map to ResponsePersonal.
     */
    @GET("/api/styleuser/personalview")
    Call<ResponsePersonal> viewPersonal(@Header("Authorization") String authorization,
                                        @Query("PersonalId") String PersonalId);

    /**
     * Sends RequestCollection as the body with no explicit Content-Type header, so the converter's
     * media type is used.
     */
    @POST("/api/styleuser/personalcollection")
    Call<ResponsePersonalCollection> getPersonalCollection(@Header("Authorization") String authorization,
                                                           @Body RequestCollection requestCollection);

    @GET("/api/StyleUser/Personal")
    Call<ResponsePersonal> getPersonal(@Header("Authorization") String authorization);

    /**
     * Profile edits are JSON posts of the whole RequestPersonEdit object.
     */
    @Headers(contentType_json)
    @POST("/api/styleuser/personaledit")
    Call<ResponseBaseHasResult> uploadPersonalEdit(@Header("Authorization") String authorization,
                                                   @Body RequestPersonEdit requestPersonEdit);

    /**
     * Sends RequestUploadAvatar as a JSON body, not as a multipart part.
     */
    @Headers(contentType_json)
    @POST("/api/styleuser/uploadavatar")
    Call<ResponseBaseHasResult> uploadAvatar(@Header("Authorization") String authorization,
                                             @Body RequestUploadAvatar requestUploadAvatar);
    //endregion
    //region 問卷
    @Headers(contentType_json)
    @POST("/api/api/Questionnaires/UploadPictures")
    Call<ResponseBaseHasResult> uploadPictures(@Header("Authorization") String authorization,
                                           @Body RequestUploadPictures requestUploadPictures);

    /**
     * Questionnaire calls use paths beginning /api/api/ and, like the other JSON posts, pass the
     * whole request object as the body.
     */
    @Headers(contentType_json)
    @POST("/api/api/Questionnaires/SetQuestionnaire")
    Call<ResponseBaseHasResult> setQuestionnaire(@Header("Authorization") String authorization,
                                             @Body RequestSetQuestionnaire requestSetQuestionnaire);

    //檢查通知
    @FormUrlEncoded
    @POST("/api/Account/CheckNotice")
    @Headers(value = contentType_urlencoded)
    Call<ResponseCheckNotice> checkNotice(@Header("Authorization") String authorization,
                                          @Field("IsAPP") String isApp,
                                          @Field("Source") int source);

    //新增裝置記錄
    @POST("/api/Common/AddAppDeviceLog")
    Call<ResponseBaseHasResult> addDeviceLog(@Body RequestAddDeviceLog dataJsonParams);

    /**
     * Takes only the Authorization header and returns the generic result wrapper, which the caller
     * unpacks.
     */
    @GET("/api/api/Questionnaires/GetStyle")
    @Headers(value = contentType_json)
    Call<ResponseBaseHasResult> getStyle(@Header("Authorization") String authorization);
    //endregion
    //region 猜你喜歡
    @GET("/api/guesslike/products")
    @Headers(value = contentType_urlencoded)
    Call<ResponseBaseHasResult> getGuessLikeProducts(@Header("Authorization") String authorization,
                                                     @Query("Count") int count,
                                                     @Query("Page") int page);

    /**
     * The score list is serialised as a JSON array body, so an empty list still sends a request
     * with an empty array. By contrast, the primitive Count and Page of getGuessLikeProducts above
     * are always present in its query string. This call returns ResponseBase instead of the result
     * wrapper the other calls use.
     */
    @POST("/api/guesslike/score")
    @Headers(value = contentType_json)
    Call<ResponseBase> setGuessLikeProductScore(@Header("Authorization") String authorization,
                                                    @Body List<GuessLikeModel.RequestUploadScore> list);

    //endregion
//endregion
}

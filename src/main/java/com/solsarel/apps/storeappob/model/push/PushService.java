/*
 * Retrofit interface for the push server's device endpoints. Both calls send a Checksum header and
 * a JSON body; the update body extends the query body with an action and a message id.
 */
package com.solsarel.apps.storeappob.model.push;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface PushService {

    /*
     * 拉取Push訊息。
     */
    @POST("/api/device/query")
    Call<ResponsePushQuery> queryPushMessage(@Header("Checksum") String checksum,
                                             @Body RequestPushBase body);

    /*
     * 更新Push資訊。
     */
    @PUT("/api/device/update")
    Call<ResponsePushBase> updatePushData(@Header("Checksum") String checksum,
                                          @Body RequestPushUpdate body);
}

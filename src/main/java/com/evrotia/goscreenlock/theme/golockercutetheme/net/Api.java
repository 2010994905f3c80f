/*
 * Declares the server's theme endpoints as a Retrofit interface. Every method returns void and
 * delivers its result through the Callback, so calls return immediately. The GET methods send
 * their arguments as URL query parameters, while register posts them as form fields.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.net;

import com.evrotia.goscreenlock.theme.golockercutetheme.net.response.SettingsResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Api {
    /**
     * Only the settings request sends no-store, no-cache, so it is not served from the client's
     * response cache; getUpdates has the same parameters and response type but sends no such
     * header.
     */
    @GET("/api/theme/settings")
    @Headers({
        "Cache-Control: no-store, no-cache"
    })
    void getSettings(@Query("t") int type, @Query("l")String lang,@Query("c") String country, 
            @Query("cr") String carrier, @Query("e") int edition, @Query("ds") String deviceSize, 
            @Query("s") String source, 
            Callback<SettingsResponse> callback);
    
    @GET("/api/theme/updates")
    void getUpdates(@Query("t") int type, @Query("l")String lang,@Query("c") String country, 
            @Query("cr") String carrier, @Query("e") int edition, @Query("ds") String deviceSize, 
            @Query("s") String source, 
            Callback<SettingsResponse> callback);
    
    @FormUrlEncoded
    @POST("/api/theme/register")
    void register(@Field("t") int type, @Field("d") int appType, @Field("r") String registrationId,
            @Field("u") String androidId, @Field("l") String language,
            @Field("c") String country, @Field("cr") String carrier,
            @Field("ds") String deviceSize,
            @Field("e") int edition, @Field("s") String source,
            Callback<Object> callback);
}

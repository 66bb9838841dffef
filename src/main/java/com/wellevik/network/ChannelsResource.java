/*
 * Declares the Retrofit calls for channels: a GET of the channel list of the application and a PUT
 * of the channels a device subscribes to. Both paths resolve against the base URL of the Retrofit
 * instance that creates this interface.
 */
package com.wellevik.network;

import com.wellevik.models.network.ApplicationChannelsResponse;
import com.wellevik.models.network.SubscribedChannelsRequest;
import com.wellevik.models.network.SubscribedChannelsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Provides the necessary endpoint declarations for the Channels API.
 */
public interface ChannelsResource {

    /**
     * Sends the eTag as If-None-Match; Retrofit leaves the header out when the value is null.
     */
    @GET("applications/{application_key}/channels")
    Call<ApplicationChannelsResponse> getApplicationChannels(@Header("If-None-Match") String eTag, @Path("application_key") String applicationKey);

    @PUT("applications/{application_key}/devices/{device_key}/channels")
    Call<SubscribedChannelsResponse> sendSubscribedChannels(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body SubscribedChannelsRequest request);
}

/*
 * Declares the single Sendings call, a PUT of a SendingsStatusRequest whose path holds only the
 * device key and no application key. The reply body is left unparsed.
 */
package com.wellevik.network;

import com.wellevik.models.network.SendingsStatusRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Provides the necessary endpoint declarations for the Sendings API.
 */
public interface SendingsResource {

    @PUT("sendings/{device_key}/status")
    Call<ResponseBody> reportSendingsStatus(@Path("device_key") String deviceKey, @Body SendingsStatusRequest request);
}

/*
 * Declares the Retrofit calls for the devices of one application: registration, lookup, update and
 * removal, plus per-device sub-paths for the push token, phone number verification, tags and
 * location. Every path starts with applications/{application_key}/devices, and all calls except
 * registration add the device key. Retrofit encodes both path values and turns each @Body object
 * into JSON through the converter of the Retrofit instance that creates this interface. Calls
 * typed ResponseBody or Void leave the reply unparsed.
 */
package com.wellevik.network;

import com.wellevik.models.network.DeviceLocationRequest;
import com.wellevik.models.network.DeviceLocationResponse;
import com.wellevik.models.network.DeviceLocationsRequest;
import com.wellevik.models.network.DeviceLocationsResponse;
import com.wellevik.models.network.DeviceRegistrationRequest;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.models.network.GetDeviceResponse;
import com.wellevik.models.network.SendDeviceTokenRequest;
import com.wellevik.models.network.SendDeviceTokenResponse;
import com.wellevik.models.network.SendMsisdnVerificationPinRequest;
import com.wellevik.models.network.SendMsisdnVerificationPinResponse;
import com.wellevik.models.network.SendTagsRequest;
import com.wellevik.models.network.SendTagsResponse;
import com.wellevik.models.network.VerifyMsisdnRequest;
import com.wellevik.models.network.VerifyMsisdnResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Provides the necessary endpoint declarations for the Devices API.
 */
public interface DevicesResource {

    /**
     * The only call in this interface without a device key in its path.
     */
    @POST("applications/{application_key}/devices")
    Call<DeviceRegistrationResponse> registerDevice(@Path("application_key") String applicationKey, @Body DeviceRegistrationRequest request);

    @GET("applications/{application_key}/devices/{device_key}")
    Call<GetDeviceResponse> getDevice(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey);

    /**
     * A HEAD request returns headers only, so the outcome is read from the status code, and
     * Call<Void> discards any body.
     */
    @HEAD("applications/{application_key}/devices/{device_key}")
    Call<Void> getDeviceStatus(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey);

    /**
     * Uses the same request and response types as registerDevice, but the PUT targets an existing
     * device key.
     */
    @PUT("applications/{application_key}/devices/{device_key}")
    Call<DeviceRegistrationResponse> updateDevice(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body DeviceRegistrationRequest request);

    @DELETE("applications/{application_key}/devices/{device_key}")
    Call<ResponseBody> deleteDevice(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey);

    /**
     * The PUT stores the token from SendDeviceTokenRequest; the DELETE below on the same path
     * removes it.
     */
    @PUT("applications/{application_key}/devices/{device_key}/token")
    Call<SendDeviceTokenResponse> sendDeviceToken(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body SendDeviceTokenRequest request);

    @DELETE("applications/{application_key}/devices/{device_key}/token")
    Call<ResponseBody> deleteDeviceToken(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey);

    /**
     * Sends a body that carries only the number. verifyMsisdn then PUTs the number together with a
     * pin, and deleteMsisdn removes the msisdn sub-path.
     */
    @POST("applications/{application_key}/devices/{device_key}/msisdn-pin")
    Call<SendMsisdnVerificationPinResponse> sendMsisdnVerificationPin(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body SendMsisdnVerificationPinRequest request);

    @PUT("applications/{application_key}/devices/{device_key}/msisdn")
    Call<VerifyMsisdnResponse> verifyMsisdn(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body VerifyMsisdnRequest request);

    @DELETE("applications/{application_key}/devices/{device_key}/msisdn")
    Call<ResponseBody> deleteMsisdn(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey);

    /**
     * The tag map goes as a JSON object under "tags", as SendTagsRequest defines.
     */
    @PUT("applications/{application_key}/devices/{device_key}/tags")
    Call<SendTagsResponse> sendTags(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body SendTagsRequest request);

    /**
     * Both location calls PUT to the same path and differ only in their body and response types,
     * DeviceLocationRequest versus DeviceLocationsRequest.
     */
    @PUT("applications/{application_key}/devices/{device_key}/location")
    Call<DeviceLocationResponse> sendDeviceLocation(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body DeviceLocationRequest request);

    @PUT("applications/{application_key}/devices/{device_key}/location")
    Call<DeviceLocationsResponse> sendDeviceLocations(@Path("application_key") String applicationKey, @Path("device_key") String deviceKey, @Body DeviceLocationsRequest request);
}

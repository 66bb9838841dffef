package com.wellevik.network;

import com.wellevik.models.network.GetPoisResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Provides the necessary endpoint declarations for the Pois API.
 */
public interface PoisResource {

    /**
     * Conditional fetch: the eTag goes in If-None-Match, and a null eTag leaves the header out.
     */
    @GET("applications/{application_key}/pois")
    Call<GetPoisResponse> getPois(@Header("If-None-Match") String eTag, @Path("application_key") String applicationKey);
}

package com.wellevik.models.network;

import com.wellevik.models.BaseResponse;

/**
 * Response to a batch location upload; only its status code is read.
 */
public class DeviceLocationsResponse extends BaseResponse {
}

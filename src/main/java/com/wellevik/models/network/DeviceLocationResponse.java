package com.wellevik.models.network;

import com.wellevik.models.BaseResponse;

/**
 * Response to a single location upload; only its status code is read.
 */
public class DeviceLocationResponse extends BaseResponse {
}

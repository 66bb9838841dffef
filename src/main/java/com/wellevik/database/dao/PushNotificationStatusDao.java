package com.wellevik.database.dao;

import com.wellevik.models.database.PushNotificationStatus;

final public class PushNotificationStatusDao extends BaseDao<PushNotificationStatus> {

    private static final String TAG = "PushNotificationStatusDao";

    public PushNotificationStatusDao() {
        super(PushNotificationStatus.class);
    }

    /**
     * Delivered and opened statuses are found by the fixed row ids 1 and 2.
     */
    public PushNotificationStatus getDeliveredStatus() {
        return getById(1L);
    }

    public PushNotificationStatus getOpenedStatus() {
        return getById(2L);
    }
}

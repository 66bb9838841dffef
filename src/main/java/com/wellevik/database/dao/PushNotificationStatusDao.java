/*
 * Looks up the delivered and opened status rows through BaseDao's getById, using the fixed ids
 * that PushNotificationStatus defines as constants.
 */
package com.wellevik.database.dao;

import com.wellevik.models.database.PushNotificationStatus;

final public class PushNotificationStatusDao extends BaseDao<PushNotificationStatus> {

    private static final String TAG = "PushNotificationStatusDao";

    public PushNotificationStatusDao() {
        super(PushNotificationStatus.class);
    }

    public PushNotificationStatus getDeliveredStatus() {
        return getById(PushNotificationStatus.TYPE_DELIVERED);
    }

    public PushNotificationStatus getOpenedStatus() {
        return getById(PushNotificationStatus.TYPE_OPENED);
    }
}

/*
 * Keeps named version markers as key/value rows, one row per property name, with a getter and a
 * setter for each marker. The update methods write a fresh random UUID, so each call almost surely
 * yields a value different from the last one. Comparing two reads therefore tells whether the
 * tracked data changed in between. ETag values are stored exactly as they are given rather than
 * generated.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.DataVersion;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;
import java.util.UUID;

public final class DataVersionDao extends BaseDao<DataVersion> {
  private static final Tag TAG = Tag.SYNC;
  
  public DataVersionDao() {
    super(DataVersion.class);
  }
  
  /**
   * Returns the single row for the property. It returns null both when no row exists and when
   * duplicates exist; duplicates are also logged, so callers treat them as unset.
   */
  private DataVersion getByPropertyName(String propertyName) {
    List<DataVersion> records = query(new QueryBuilder()
        .from(getTableName())
        .where(Criterion.equals(DataVersion.COLUMN_PROPERTY_NAME, propertyName)));
    
    if (records.size() > 1) {
      Logger.e(TAG, "getByPropertyName() returned multiple records [" + records.size() + "].");
      return null;
    }
    
    if (records.size() == 1) {
      return records.get(0);
    }
    
    return null;
  }
  
  /**
   * Updates the existing row, or, when getByPropertyName returns null, a new model from getModel()
   * with the name filled in, then upserts it. Returns false and logs the model id when the upsert
   * fails.
   */
  private boolean setByPropertyName(String propertyName, String propertyValue) {
    DataVersion dataVersion = getByPropertyName(propertyName);
    if (dataVersion == null) {
      dataVersion = getModel();
      dataVersion.setPropertyName(propertyName);
    }
    
    dataVersion.setPropertyValue(propertyValue);
    
    if (!upsert(dataVersion)) {
      String message = "setByPropertyName() failed to upsert model [Id=" + dataVersion.getId() + "].";
      Logger.e(TAG, message);
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns null when no row exists; each getter below follows the same pattern.
   */
  public String getSubscribedChannelsVersion() {
    DataVersion dataVersion = getByPropertyName(DataVersion.PROPERTY_SUBSCRIBED_CHANNELS_VERSION);
    if (dataVersion != null) {
      return dataVersion.getPropertyValue();
    }
    return null;
  }
  
  public boolean setSubscribedChannelsVersion(String version) {
    return setByPropertyName(DataVersion.PROPERTY_SUBSCRIBED_CHANNELS_VERSION, version);
  }
  
  /**
   * Stores a new random UUID string as the version; the value carries no order, only its
   * difference from the previous value.
   */
  public boolean updateSubscribedChannelsVersion() {
    return setSubscribedChannelsVersion(UUID.randomUUID().toString());
  }
  
  public String getDeviceInfoVersion() {
    DataVersion dataVersion = getByPropertyName(DataVersion.PROPERTY_DEVICE_INFO_VERSION);
    if (dataVersion != null) {
      return dataVersion.getPropertyValue();
    }
    return null;
  }
  
  public boolean setDeviceInfoVersion(String version) {
    return setByPropertyName(DataVersion.PROPERTY_DEVICE_INFO_VERSION, version);
  }
  
  public boolean updateDeviceInfoVersion() {
    return setDeviceInfoVersion(UUID.randomUUID().toString());
  }
  
  public String getPushNotificationReportsVersion() {
    DataVersion dataVersion = getByPropertyName(DataVersion.PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION);
    if (dataVersion != null) {
      return dataVersion.getPropertyValue();
    }
    return null;
  }
  
  public boolean setPushNotificationReportsVersion(String version) {
    return setByPropertyName(DataVersion.PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION, version);
  }
  
  public boolean updatePushNotificationReportsVersion() {
    return setPushNotificationReportsVersion(UUID.randomUUID().toString());
  }
  
  /**
   * The ETag getters and setters store whatever value is passed, with no generated fallback,
   * unlike the version methods above.
   */
  public String getApplicationChannelsETag() {
    DataVersion dataVersion = getByPropertyName(DataVersion.PROPERTY_APPLICATION_CHANNELS_ETAG);
    if (dataVersion != null) {
      return dataVersion.getPropertyValue();
    }
    return null;
  }
  
  public boolean setApplicationChannelsETag(String value) {
    return setByPropertyName(DataVersion.PROPERTY_APPLICATION_CHANNELS_ETAG, value);
  }
  
  public String getPoisETag() {
    DataVersion dataVersion = getByPropertyName(DataVersion.PROPERTY_POIS_ETAG);
    if (dataVersion != null) {
      return dataVersion.getPropertyValue();
    }
    return null;
  }
  
  public boolean setPoisETag(String value) {
    return setByPropertyName(DataVersion.PROPERTY_POIS_ETAG, value);
  }
  
}

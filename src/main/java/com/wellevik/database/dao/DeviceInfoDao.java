/*
 * Stores device settings as property-name/value rows. Each list write runs in a transaction that
 * also bumps the device-info version in DataVersionDao, so the version changes whenever rows
 * change through these overrides. Typed getters and setters convert values to and from strings:
 * booleans through Boolean, numbers through Integer and dates through DateTimeUtils. Each row
 * carries a synced flag, and every write through setByPropertyName clears it. markAsSynced,
 * hasUnsyncedData and getUnsyncedColumnCount look only at the properties in SYNCABLE_COLUMNS.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.DeviceInfo;
import com.wellevik.utils.CollectionUtils;
import com.wellevik.utils.DateTimeUtils;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DeviceInfoDao extends BaseDao<DeviceInfo> {
  private static final Tag TAG = Tag.GENERAL;
  
  /**
   * Holds the property names whose sync state is tracked: alias and identifier. The list is an
   * anonymous ArrayList subclass filled by an initializer block and is mutable. Adding a name here
   * widens all three sync methods.
   */
  private static final List<String> SYNCABLE_COLUMNS = new ArrayList<String>() {
    {
      add(DeviceInfo.PROPERTY_ALIAS);
      add(DeviceInfo.PROPERTY_IDENTIFIER);
    }
  };
  
  
  public DeviceInfoDao() {
    super(DeviceInfo.class);
  }
  
  /**
   * Adds nothing beyond the base class behaviour on attach.
   */
  @Override
  public void onAttach(DatabaseManager databaseManager) {
    super.onAttach(databaseManager);
  }
  
  /**
   * Adds nothing beyond the base class behaviour on detach.
   */
  @Override
  public void onDetach(DatabaseManager databaseManager) {
    super.onDetach(databaseManager);
  }
  
  /**
   * Converts the varargs to a list so both overloads share the transactional path below.
   */
  @Override
  public boolean insert(DeviceInfo... models) {
    return insert(CollectionUtils.arrayToList(models));
  }
  
  /**
   * Inserts the models and bumps the device-info version in one transaction, so a failure in
   * either step rolls back both and returns false. A null list throws; an empty list returns true
   * without opening a transaction or changing the version.
   */
  @Override
  public boolean insert(List<DeviceInfo> models) {
    if (models == null) {
      throw new NullPointerException("Argument [models] cannot be NULL.");
    }
    
    if (models.isEmpty()) {
      return true;
    }
    
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      if (!super.insert(models)) {
        // Throwing here routes control to the shared rollback after the catch.
        throw new Exception("Could not insert DeviceInfo models.");
      }
      
      if (!getWelleVikDatabaseManager().getDataVersionDao().updateDeviceInfoVersion()) {
        throw new Exception("Could not update DataVersion.");
      }
      
      // The commit happens only after both writes succeed, and the early return skips the rollback
      // below.
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
    }
    
    // Reached only from the catch, that is, after some step threw.
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
  @Override
  public boolean update(DeviceInfo... models) {
    return update(CollectionUtils.arrayToList(models));
  }
  
  /**
   * Follows the same transaction pattern as insert: update the rows, then bump the version, and
   * commit only if both succeed.
   */
  @Override
  public boolean update(List<DeviceInfo> models) {
    if (models == null) {
      throw new NullPointerException("Argument [models] cannot be NULL.");
    }
    
    if (models.isEmpty()) {
      return true;
    }
    
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      if (!super.update(models)) {
        throw new Exception("Could not update DeviceInfo.");
      }
      
      if (!getWelleVikDatabaseManager().getDataVersionDao().updateDeviceInfoVersion()) {
        throw new Exception("Could not update DataVersion.");
      }
      
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
    }
    
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
  @Override
  public boolean delete(DeviceInfo... models) {
    return delete(CollectionUtils.arrayToList(models));
  }
  
  /**
   * Follows the same transaction pattern as insert, for deletes; an empty list returns true and
   * leaves the version unchanged.
   */
  @Override
  public boolean delete(List<DeviceInfo> models) {
    if (models == null) {
      throw new NullPointerException("Argument [models] cannot be NULL.");
    }
    
    if (models.isEmpty()) {
      return true;
    }
    
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      if (!super.delete(models)) {
        throw new Exception("Could not delete DeviceInfo.");
      }
      
      if (!getWelleVikDatabaseManager().getDataVersionDao().updateDeviceInfoVersion()) {
        throw new Exception("Could not update DataVersion.");
      }
      
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
    }
    
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
  /**
   * Unlike the list operations, this has no empty check. The version is bumped even when the table
   * had no rows, as long as the base deleteAll reports success.
   */
  @Override
  public boolean deleteAll() {
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      if (!super.deleteAll()) {
        throw new Exception("Could not delete all DeviceInfo models.");
      }
      
      if (!getWelleVikDatabaseManager().getDataVersionDao().updateDeviceInfoVersion()) {
        throw new Exception("Could not update DataVersion.");
      }
      
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
    }
    
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
  /**
   * Returns the single row for the name, or null when there is none or when several exist; the
   * duplicate count is logged in that case. Each call runs a fresh query.
   */
  private DeviceInfo getByPropertyName(String propertyName) {
    List<DeviceInfo> records = query(new QueryBuilder()
        .from(getTableName())
        .where(Criterion.equals(DeviceInfo.COLUMN_PROPERTY_NAME, propertyName)));
    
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
   * Writes the value onto the existing row, or onto a new model named after the property, and
   * clears its synced flag, which the sync methods read for the syncable names. Returns whatever
   * upsert returns.
   */
  private boolean setByPropertyName(String propertyName, String propertyValue) {
    DeviceInfo deviceInfo = getByPropertyName(propertyName);
    if (deviceInfo == null) {
      deviceInfo = getModel();
      deviceInfo.setPropertyName(propertyName);
    }
    
    deviceInfo.setPropertyValue(propertyValue);
    deviceInfo.setSynced(false);
    
    return upsert(deviceInfo);
  }
  
  /**
   * String getters like this one return the raw stored value, or null when the property has no
   * row.
   */
  public String getGcmToken() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_GCM_TOKEN);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setGcmToken(String token) {
    return setByPropertyName(DeviceInfo.PROPERTY_GCM_TOKEN, token);
  }
  
  /**
   * Boolean.valueOf is true only for the text true in any letter case, so a missing row, a null
   * value or any other text reads as false.
   */
  public boolean isGcmTokenValid() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_IS_GCM_TOKEN_VALID);
    if (deviceInfo != null) {
      return Boolean.valueOf(deviceInfo.getPropertyValue());
    }
    return false;
  }
  
  public boolean setGcmTokenValid(boolean isGcmTokenValid) {
    return setByPropertyName(DeviceInfo.PROPERTY_IS_GCM_TOKEN_VALID, String.valueOf(isGcmTokenValid));
  }
  
  public String getDeviceKey() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setDeviceKey(String deviceKey) {
    return setByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY, deviceKey);
  }
  
  /**
   * Returns null when no row exists; otherwise it returns whatever DateTimeUtils.parse gives for
   * the stored text.
   */
  public Date getDeviceKeyUpdated() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY_UPDATED);
    if (deviceInfo != null) {
      return DateTimeUtils.parse(deviceInfo.getPropertyValue());
    }
    return null;
  }
  
  /**
   * Stores the date as text from DateTimeUtils.format. When formatting yields null, nothing is
   * written and false is returned.
   */
  public boolean setDeviceKeyUpdated(Date deviceKeyUpdated) {
    String value = DateTimeUtils.format(deviceKeyUpdated);
    if (value != null) {
      return setByPropertyName(DeviceInfo.PROPERTY_DEVICE_KEY_UPDATED, value);
    }
    return false;
  }
  
  public Date getDeviceDetailsUpdated() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_DEVICE_DETAILS_UPDATED);
    if (deviceInfo != null) {
      return DateTimeUtils.parse(deviceInfo.getPropertyValue());
    }
    return null;
  }
  
  public boolean setDeviceDetailsUpdated(Date deviceDetailsUpdated) {
    String value = DateTimeUtils.format(deviceDetailsUpdated);
    if (value != null) {
      return setByPropertyName(DeviceInfo.PROPERTY_DEVICE_DETAILS_UPDATED, value);
    }
    return false;
  }
  
  public String getAlias() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_ALIAS);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setAlias(String alias) {
    return setByPropertyName(DeviceInfo.PROPERTY_ALIAS, alias);
  }
  
  public String getIdentifier() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_IDENTIFIER);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setIdentifier(String identifier) {
    return setByPropertyName(DeviceInfo.PROPERTY_IDENTIFIER, identifier);
  }
  
  public String getApplicationKey() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_APPLICATION_KEY);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setApplicationKey(String applicationKey) {
    return setByPropertyName(DeviceInfo.PROPERTY_APPLICATION_KEY, applicationKey);
  }
  
  public String getLimitedApiKey() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_LIMITED_API_KEY);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setLimitedApiKey(String limitedApiKey) {
    return setByPropertyName(DeviceInfo.PROPERTY_LIMITED_API_KEY, limitedApiKey);
  }
  
  /**
   * Returns -1 when no row exists. A stored value that is not a decimal integer, including null,
   * makes Integer.valueOf throw NumberFormatException to the caller.
   */
  public int getAppVersion() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_APP_VERSION);
    int appVersion = -1;
    if (deviceInfo != null) {
      appVersion = Integer.valueOf(deviceInfo.getPropertyValue());
    }
    return appVersion;
  }
  
  
  public boolean setAppVersion(int appVersion) {
    return setByPropertyName(DeviceInfo.PROPERTY_APP_VERSION, String.valueOf(appVersion));
  }
  
  public String getProjectId() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_PROJECT_ID);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setProjectId(String projectId) {
    return setByPropertyName(DeviceInfo.PROPERTY_PROJECT_ID, projectId);
  }
  
  public String getBaseApiUrl() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_BASE_API_URL);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setBaseApiUrl(String baseApiUrl) {
    return setByPropertyName(DeviceInfo.PROPERTY_BASE_API_URL, baseApiUrl);
  }
  
  public String getMsisdn() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_MSISDN);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setMsisdn(String msisdn) {
    return setByPropertyName(DeviceInfo.PROPERTY_MSISDN, msisdn);
  }
  
  public String getFcmApplicationId() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_FCM_APPLICATION_ID);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setFcmApplicationId(String fcmApplicationId) {
    return setByPropertyName(DeviceInfo.PROPERTY_FCM_APPLICATION_ID, fcmApplicationId);
  }
  
  public String getFcmApiKey() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_FCM_API_KEY);
    if (deviceInfo != null) {
      return deviceInfo.getPropertyValue();
    }
    return null;
  }
  
  public boolean setFcmApiKey(String fcmApiKey) {
    return setByPropertyName(DeviceInfo.PROPERTY_FCM_API_KEY, fcmApiKey);
  }
  
  public Date getSdkManualInitializationDate() {
    DeviceInfo deviceInfo = getByPropertyName(DeviceInfo.PROPERTY_SDK_MANUAL_INITIALIZATION_DATE);
    if (deviceInfo != null) {
      return DateTimeUtils.parse(deviceInfo.getPropertyValue());
    }
    return null;
  }
  
  /**
   * Stamps the current time, formatted by DateTimeUtils, as the manual initialization date.
   * Returns false when formatting yields null.
   */
  public boolean refreshSdkManualInitializationDate() {
    String value = DateTimeUtils.format(Calendar.getInstance().getTime());
    if (value != null) {
      return setByPropertyName(DeviceInfo.PROPERTY_SDK_MANUAL_INITIALIZATION_DATE, value);
    }
    return false;
  }
  
  /**
   * Sets the synced column to true for every syncable property whose row exists and is unsynced,
   * using one UPDATE inside a transaction. Returns true at once when nothing is unsynced.
   */
  public boolean markAsSynced() {
    // Collects the names, not the rows, as literal projections for the IN criterion of the update.
    List<Projection> propertyNamesNotSynced = new ArrayList<>(SYNCABLE_COLUMNS.size());
    
    for (String propertyName : SYNCABLE_COLUMNS) {
      DeviceInfo deviceInfo = getByPropertyName(propertyName);
      if ((deviceInfo != null) && (deviceInfo.isSynced() == false)) {
        propertyNamesNotSynced.add(Projection.literal(propertyName));
      }
    }
    
    // Nothing to mark, so the transaction is skipped entirely.
    if (propertyNamesNotSynced.size() == 0) {
      return true;
    }
    
    // Mark columns as synced
    UpdateBuilder ub = new UpdateBuilder(getTableName())
        .put(DeviceInfo.COLUMN_IS_SYNCED, true)
        .where(Criterion.in(DeviceInfo.COLUMN_PROPERTY_NAME, propertyNamesNotSynced));
    
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      int[] result = getWelleVikDatabaseManager().update(ub);
      // The first entry of the update result is compared with the number of names found unsynced.
      // For example, alias unsynced and identifier synced gives 1; any other count throws and
      // rolls back.
      if (result[0] == propertyNamesNotSynced.size()) {
        // Update local models
        for (String propertyName : SYNCABLE_COLUMNS) {
          DeviceInfo deviceInfo = getByPropertyName(propertyName);
          if (deviceInfo != null) {
            deviceInfo.setSynced(true);
          }
        }
      } else {
        throw new IllegalStateException("Could not mark all relevant columns as synced.");
      }
      
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
    }
    
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
  /**
   * Returns true as soon as one syncable property has an existing row with synced false;
   * properties with no row count as synced.
   */
  public boolean hasUnsyncedData() {
    for (String syncableColumn : SYNCABLE_COLUMNS) {
      DeviceInfo deviceInfo = getByPropertyName(syncableColumn);
      if ((deviceInfo != null) && (deviceInfo.isSynced() == false)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Counts the same rows that hasUnsyncedData looks for, so the result lies between 0 and the size
   * of SYNCABLE_COLUMNS, which is 2 here.
   */
  public int getUnsyncedColumnCount() {
    int count = 0;
    
    for (String propertyName : SYNCABLE_COLUMNS) {
      DeviceInfo deviceInfo = getByPropertyName(propertyName);
      if ((deviceInfo != null) && (deviceInfo.isSynced() == false)) {
        count++;
      }
    }
    
    return count;
  }
  
}

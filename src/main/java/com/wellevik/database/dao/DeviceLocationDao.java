/*
 * Gives plain base-class data access for DeviceLocation rows and adds no queries of its own.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Tag;
import com.wellevik.models.database.DeviceLocation;

public final class DeviceLocationDao extends BaseDao<DeviceLocation> {
  private static final Tag TAG = Tag.SYNC;
  
  
  public DeviceLocationDao() {
    super(DeviceLocation.class);
  }
  
}

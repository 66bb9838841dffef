/*
 * Holds location and geofence state as property-name/value rows behind an in-memory cache keyed by
 * property name. Reads check the cache first and query the table only on a miss. Setters change
 * only the cached model, and nothing reaches the database until upsert() writes every cached
 * entry. The cache exists only between onAttach and onDetach, so any getter or setter called
 * outside that window fails on a null map. Geofence id lists are stored as one comma-joined
 * string.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.LocationState;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class LocationStateDao extends BaseDao<LocationState> {
  private static final Tag TAG = Tag.SYNC;
  
  /**
   * A stored geofence id cannot contain a comma, since split would cut it in two.
   */
  private static final String GEOFENCE_LIST_SEPARATOR = ",";
  
  
  /**
   * Maps property names to models. It holds rows read from the table plus models created or
   * changed by setters and not yet upserted.
   */
  private ConcurrentHashMap<String, LocationState> mCache;
  
  
  public LocationStateDao() {
    super(LocationState.class);
  }
  
  @Override
  public void onAttach(DatabaseManager databaseManager) {
    super.onAttach(databaseManager);
    
    // A fresh map is created on each attach, so state never carries over from an earlier attach.
    mCache = new ConcurrentHashMap<>(5);
  }
  
  @Override
  public void onDetach(DatabaseManager databaseManager) {
    super.onDetach(databaseManager);
    
    mCache.clear();
    mCache = null;
  }
  
  /**
   * Serves cached entries directly. On a miss, it caches and returns the row only when exactly one
   * matches. No match or duplicates return null without caching, so the next call queries again;
   * duplicates are also logged.
   */
  private LocationState getByPropertyName(String propertyName) {
    LocationState locationState;
    
    if (mCache.containsKey(propertyName) == false) {
      List<LocationState> records = query(new QueryBuilder()
          .from(getTableName())
          .where(Criterion.equals(LocationState.COLUMN_PROPERTY_NAME, propertyName)));
      
      if (records.size() > 1) {
        Logger.e(TAG, "getByPropertyName() returned multiple records [" + records.size() + "].");
        locationState = null;
      } else if (records.size() == 1) {
        mCache.put(propertyName, records.get(0));
        locationState = records.get(0);
      } else {
        locationState = null;
      }
    } else {
      locationState = mCache.get(propertyName);
    }
    
    return locationState;
  }
  
  /**
   * Updates the cached or newly created model in memory only; call upsert() to persist it. A new
   * model gets its name here so the upserted row carries it.
   */
  private void setByPropertyName(String propertyName, String propertyValue) {
    LocationState locationState = getByPropertyName(propertyName);
    if (locationState == null) {
      locationState = getModel();
      locationState.setPropertyName(propertyName);
    }
    
    locationState.setPropertyValue(propertyValue);
    
    mCache.put(propertyName, locationState);
  }
  
  public List<String> getActiveGeofences() {
    List<String> geofenceIds;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_ACTIVE_GEOFENCES);
    if ((locationState == null) || (locationState.getPropertyValue() == null)) {
      geofenceIds = new ArrayList<>();
    } else {
      // StringUtils.split drops empty tokens, so a,,b yields [a, b] and an empty stored string
      // yields an empty list.
      String[] ids = StringUtils.split(locationState.getPropertyValue(), GEOFENCE_LIST_SEPARATOR);
      geofenceIds = new ArrayList<>(ids.length);
      for (String id : ids) {
        geofenceIds.add(id);
      }
    }
    
    return geofenceIds;
  }
  
  public void setActiveGeofences(List<String> geofenceIds) {
    // StringUtils.join returns null for a null list, which getActiveGeofences reads back as an
    // empty list. An empty list joins to an empty string.
    String list = StringUtils.join(geofenceIds, GEOFENCE_LIST_SEPARATOR);
    setByPropertyName(LocationState.PROPERTY_ACTIVE_GEOFENCES, list);
  }
  
  public List<String> getPendingGeofences() {
    List<String> geofenceIds;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_PENDING_GEOFENCES);
    if (locationState == null || locationState.getPropertyValue() == null) {
      geofenceIds = new ArrayList<>();
    } else {
      String[] ids = StringUtils.split(locationState.getPropertyValue(), GEOFENCE_LIST_SEPARATOR);
      geofenceIds = new ArrayList<>(ids.length);
      for (String id : ids) {
        geofenceIds.add(id);
      }
    }
    
    return geofenceIds;
  }
  
  public void setPendingGeofences(List<String> geofenceIds) {
    String list = StringUtils.join(geofenceIds, GEOFENCE_LIST_SEPARATOR);
    setByPropertyName(LocationState.PROPERTY_PENDING_GEOFENCES, list);
  }
  
  public boolean isLocationEnabled() {
    boolean isEnabled = false;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_IS_LOCATION_ENABLED);
    if (locationState != null) {
      isEnabled = Boolean.valueOf(locationState.getPropertyValue());
    }
    
    return isEnabled;
  }
  
  public void setLocationEnabled(boolean isEnabled) {
    setByPropertyName(LocationState.PROPERTY_IS_LOCATION_ENABLED, String.valueOf(isEnabled));
  }
  
  public boolean isGeofencesEnabled() {
    boolean isEnabled = false;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_IS_GEOFENCES_ENABLED);
    if (locationState != null) {
      isEnabled = Boolean.valueOf(locationState.getPropertyValue());
    }
    
    return isEnabled;
  }
  
  public void setGeofencesEnabled(boolean isEnabled) {
    setByPropertyName(LocationState.PROPERTY_IS_GEOFENCES_ENABLED, String.valueOf(isEnabled));
  }
  
  /**
   * Returns 0 when no row exists or the stored text is not an integer; parse failures are logged.
   */
  public int getGeofencesLimit() {
    int limit = 0;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_GEOFENCES_LIMIT);
    if (locationState != null) {
      try {
        limit = Integer.valueOf(locationState.getPropertyValue());
      } catch (NumberFormatException e) {
        Logger.log(TAG, "Cannot parse Geofences limit.", e);
        limit = 0;
      }
    }
    
    return limit;
  }
  
  public void setGeofencesLimit(int limit) {
    setByPropertyName(LocationState.PROPERTY_GEOFENCES_LIMIT, String.valueOf(limit));
  }
  
  /**
   * Uses the same parsing rule as getGeofencesLimit: 0 for missing or unparsable values.
   */
  public int getPendingAction() {
    int action = 0;
    
    LocationState locationState = getByPropertyName(LocationState.PROPERTY_PENDING_ACTION);
    if (locationState != null) {
      try {
        action = Integer.valueOf(locationState.getPropertyValue());
      } catch (NumberFormatException e) {
        Logger.log(TAG, "Cannot parse pending action.", e);
        action = 0;
      }
    }
    
    return action;
  }
  
  public void setPendingAction(int pendingAction) {
    setByPropertyName(LocationState.PROPERTY_PENDING_ACTION, String.valueOf(pendingAction));
  }
  
  /**
   * Writes every cached model, whether read or changed, in one upsert call. This is the only
   * method here that sends setter changes to the database.
   */
  public boolean upsert() {
    return upsert(new ArrayList<LocationState>(mCache.values()));
  }
  
}

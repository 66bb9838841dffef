/*
 * Looks up and rewrites the stored set of application channel rows, one row per channel name.
 * getByNameList reads the rows whose name column matches any of the given names. replace swaps the
 * whole table contents inside one database transaction, so a failure at any step rolls back to the
 * previous set.
 */
package com.wellevik.database.dao;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.ApplicationChannel;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationChannelsDao extends BaseDao<ApplicationChannel> {
  private static final Tag TAG = Tag.CHANNELS;
  
  public ApplicationChannelsDao() {
    super(ApplicationChannel.class);
  }
  
  /**
   * Returns the rows whose name column is one of the given names; names with no row are absent
   * from the result. A null list throws, and an empty list returns a fresh empty list without
   * querying the database.
   */
  public List<ApplicationChannel> getByNameList(List<String> channelNames) {
    if (channelNames == null) {
      throw new NullPointerException("Argument [channelNames] cannot be NULL.");
    }
    
    if (channelNames.isEmpty()) {
      return new ArrayList<>();
    }
    
    // Each name is wrapped as a literal projection so the IN criterion compares the column against
    // the value itself.
    List<Projection> names = new ArrayList<>(channelNames.size());
    for (String channelName : channelNames) {
      names.add(Projection.literal(channelName));
    }
    
    List<ApplicationChannel> channels = query(
        new QueryBuilder()
            .from(getTableName())
            .where(Criterion.in(ApplicationChannel.COLUMN_NAME, names))
        );
    return channels;
  }
  
  /**
   * Deletes every channel row and inserts one row per non-empty name, e.g. [news, "", null] stores
   * only news. Returns true after the commit; any failure is logged and rolled back, and the
   * method returns false.
   */
  public boolean replace(List<String> channels) {
    if (channels == null) {
      throw new NullPointerException("Argument [channels] cannot be NULL.");
    }
    
    getWelleVikDatabaseManager().beginTransaction();
    
    try {
      boolean didDelete = deleteAll();
      if (!didDelete) {
        throw new IllegalStateException("Could not delete previous application channels.");
      }
      
      List<ApplicationChannel> applicationChannels = new ArrayList<>(channels.size());
      for (String channel : channels) {
        if (!TextUtils.isEmpty(channel)) {
          applicationChannels.add(new ApplicationChannel(channel, null));
        }
      }
      
      boolean didInsert = insert(applicationChannels);
      if (!didInsert) {
        throw new IllegalStateException("Could not insert new application channels.");
      }
      
      getWelleVikDatabaseManager().commitTransaction();
      return true;
    } catch (Exception e) {
      Logger.log(TAG, "Replacing application channels failed: " + e.getMessage(), e);
    }
    
    getWelleVikDatabaseManager().rollbackTransaction();
    return false;
  }
  
}

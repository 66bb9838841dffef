/*
 * Base class for the app's DAOs; it exposes the attached database manager cast to the app's own
 * DatabaseManager type.
 */
package com.wellevik.database.dao;

import com.wellevik.database.DatabaseManager;

import gr.valnedor.fluentdb.dao.BaseIdDao;

public abstract class BaseDao<T> extends BaseIdDao<T> {
  
  public BaseDao(Class<T> model) {
    super(model);
  }
  
  protected DatabaseManager getWelleVikDatabaseManager() {
    return (DatabaseManager)getDatabaseManager();
  }
  
}

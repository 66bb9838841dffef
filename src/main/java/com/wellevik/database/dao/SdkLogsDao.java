/*
 * Pages the SDK log rows of one log type, highest id first, through a single LIMIT/OFFSET query.
 */
package com.wellevik.database.dao;

import com.wellevik.models.database.SdkLog;

import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;

final public class SdkLogsDao extends BaseDao<SdkLog> {

    private static final String TAG = "SdkLogsDao";

    public SdkLogsDao() {
        super(SdkLog.class);
    }

    public List<SdkLog> getLogsByRange(long logTypeId, int fromIndex, int toIndex) {
        // A fromIndex of 0 means the first toIndex rows: 0 and 10 give limit 10, offset 0.
        // Otherwise indices are 1-based inclusive, so 11 and 20 give limit 10, offset 10.
        int limit = (fromIndex != 0) ? (toIndex - fromIndex + 1) : toIndex;
        int offset = (fromIndex != 0) ? (fromIndex - 1) : 0;
        QueryBuilder builder = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(SdkLog.COLUMN_LOG_TYPE_ID, logTypeId))
                .orderBy(Order.by(SdkLog.COLUMN_ID).desc())
                .limit(limit, offset);
        return query(builder);
    }
}

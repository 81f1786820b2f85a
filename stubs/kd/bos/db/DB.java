/*
 * Stand-in for the host platform: SQL on the data layer, with parameters, and new ids.
 */
package kd.bos.db;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Routes are ignored here; on the platform a route picks the database.
 */
public class DB {

    public static long genLongId(String table) {
        return DataLayer.nextIds(1)[0];
    }

    public static long[] genLongIds(String table, int count) {
        return DataLayer.nextIds(count);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        DataLayer.update(sql, params);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramList) {
        DataLayer.batch(sql, paramList);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(sql, Arrays.asList(params));
    }
}

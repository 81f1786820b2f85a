/*
 * Stand-in for the host platform: queries of entity data by property paths. query gives flat data
 * objects whose properties are the field names (or their aliases) as given.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataLayer;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String order) {
        EntitySql sql = new EntitySql(entity);
        DataLayer.Rows rows = DataLayer.query(sql.select(fields, filters, order), sql.params.toArray());
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Object[] row : rows.rows) {
            DynamicObject object = new DynamicObject(entity);
            for (int i = 0; i < row.length; i++) {
                object.set(sql.names.get(i), row[i]);
            }
            collection.add(object);
        }
        return collection;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection collection = query(entity, fields, filters);
        return collection.isEmpty() ? null : collection.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }

    /**
     * algoKey is ignored in this stub, whereas the platform uses it to label the query.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String order) {
        EntitySql sql = new EntitySql(entity);
        String select = sql.select(fields, filters, order);
        return new DataSet(select, sql.params);
    }
}

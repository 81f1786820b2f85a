/*
 * Stand-in for the host platform: deletes the rows of an entity that match the filters.
 */
package kd.bos.servicehelper.operation;

import kd.bos.db.DataLayer;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        EntitySql sql = new EntitySql(entity);
        return DataLayer.update(sql.delete(filters), sql.params.toArray());
    }
}

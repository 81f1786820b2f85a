/*
 * Stand-in for the host platform: new and loaded data objects with every property of their
 * entity. A load finds nothing as null.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DataEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataLayer;
import kd.bos.orm.query.EntitySql;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        DynamicObject[] objects = load(entity, "*", filters);
        return objects.length == 0 ? null : objects[0];
    }

    /** The objects of the given ids that exist, in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DataEntityType type) {
        return java.util.Arrays.stream(pks).map(pk -> loadSingle(pk, type.getName()))
                .filter(java.util.Objects::nonNull).toArray(DynamicObject[]::new);
    }

    /** Whole objects of the rows that match; the field list does not narrow them. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, "id");
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String order) {
        EntitySql sql = new EntitySql(entity);
        DataLayer.Rows rows = DataLayer.query(sql.select("*", filters, order), sql.params.toArray());
        DynamicObject[] objects = new DynamicObject[rows.rows.size()];
        for (int r = 0; r < objects.length; r++) {
            objects[r] = new DynamicObject(entity);
            for (int i = 0; i < rows.labels.size(); i++) {
                String property = DataLayer.property(entity, rows.labels.get(i));
                objects[r].set(property, rows.rows.get(r)[i]);
                String target = DataLayer.columns("t_" + entity).get(rows.labels.get(i).toLowerCase());
                if (!target.isEmpty()) {
                    objects[r].setReference(property, target);
                }
            }
        }
        return objects;
    }
}

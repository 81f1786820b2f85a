/*
 * Stand-in for the host platform: writes data objects to their entity's table, updating the row of
 * the same id or inserting a new one. A referenced object is written as its id; entry collections
 * are not written.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataLayer;

public class SaveServiceHelper {

    /**
     * The entity name and option are ignored in this stub, which writes the rows with no
     * validation, whereas the platform's saveOperate runs the entity's save operation and returns
     * its result.
     */
    public static void saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        save(objects);
    }

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entity = object.getDataEntityType().getName();
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
                if (entry.getValue() instanceof DynamicObjectCollection || "id".equals(entry.getKey())) {
                    continue;
                }
                String column = DataLayer.column(entity, entry.getKey());
                if (column == null) {
                    throw new IllegalArgumentException("entity " + entity + " has no property " + entry.getKey());
                }
                columns.add(column);
                values.add(entry.getValue() instanceof DynamicObject ? ((DynamicObject) entry.getValue()).get("id") : entry.getValue());
            }
            String table = "t_" + entity;
            values.add(object.get("id"));
            if (DataLayer.query("SELECT fid FROM " + table + " WHERE fid = ?", object.get("id")).rows.isEmpty()) {
                DataLayer.update("INSERT INTO " + table + " (" + String.join(",", columns) + ", fid) VALUES ("
                        + "?,".repeat(columns.size()) + "?)", values.toArray());
            } else {
                DataLayer.update("UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE fid = ?", values.toArray());
            }
        }
    }
}

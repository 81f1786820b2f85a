/*
 * Stand-in for the host platform: a data object of an entity, holding property values by name. A
 * loaded object's reference property holds the referenced id until get or getDynamicObject loads
 * the referenced object; entry collections are loaded when first asked for. Unset numbers read as
 * zero.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.DataLayer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** reference property to referenced entity, for loaded objects */
    private final Map<String, String> references = new java.util.HashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DataEntityType getDataEntityType() {
        return new DataEntityType(entity);
    }

    /** Property names and values, in the order they were set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String property) {
        return references.containsKey(property) ? getDynamicObject(property) : values.get(property);
    }

    /** Marks a property of a loaded object as a reference to the entity. */
    public void setReference(String property, String entity) {
        references.put(property, entity);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : value instanceof DynamicObject ? ((DynamicObject) value).getString("id") : value.toString();
    }

    public long getLong(String property) {
        Object value = values.get(property);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String property) {
        return (int) getLong(property);
    }

    public BigDecimal getBigDecimal(String property) {
        Object value = get(property);
        return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }

    /** The referenced object, loaded by the id held; null when no id is held. */
    public DynamicObject getDynamicObject(String property) {
        Object value = values.get(property);
        if (value == null || value instanceof DynamicObject || value.toString().trim().isEmpty() || "0".equals(value.toString())) {
            return (DynamicObject) (value instanceof DynamicObject ? value : null);
        }
        String target = references.getOrDefault(property, "");
        DynamicObject object = target.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(value, target);
        if (object == null) {
            object = new DynamicObject(target);
            object.set("id", value);
        }
        set(property, object);
        return object;
    }

    /** The rows of the entry collection of this object, in entry order. */
    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        if (!(values.get(property) instanceof DynamicObjectCollection)) {
            DynamicObjectCollection entries = new DynamicObjectCollection();
            String entryEntity = entity + "_" + property;
            String order = DataLayer.columns("t_" + entryEntity).containsKey("fseq") ? "seq" : "id";
            entries.addAll(java.util.Arrays.asList(BusinessDataServiceHelper.load(entryEntity, "*",
                    new QFilter[] {new QFilter("headid", "=", get("id"))}, order)));
            set(property, entries);
        }
        return (DynamicObjectCollection) values.get(property);
    }

    @Override
    public String toString() {
        return entity + values;
    }
}

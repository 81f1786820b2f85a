/*
 * Stand-in for the host platform: a filter condition "property operator value", joined with
 * further filters by and/or (which change this filter and return it). toSql turns it into a
 * parameterised WHERE clause; toString gives the same condition with its values written out, as
 * DataSet.filter takes it.
 */
package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.UnaryOperator;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** pairs of "AND"/"OR" and the joined filter, in the order they were joined */
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[] {"OR", filter});
        return this;
    }

    /** The condition with each property mapped by column and each value added to params. */
    public String toSql(UnaryOperator<String> column, List<Object> params) {
        StringBuilder sql = new StringBuilder("(").append(condition(column, params));
        for (Object[] join : joined) {
            sql.append(' ').append(join[0]).append(' ').append(((QFilter) join[1]).toSql(column, params));
        }
        return sql.append(')').toString();
    }

    private String condition(UnaryOperator<String> column, List<Object> params) {
        String left = property.matches("\\d+") ? property : column.apply(property);
        if (cp.startsWith("is ")) {
            return left + " " + cp.toUpperCase();
        }
        if (cp.equals("in") || cp.equals("not in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return cp.equals("in") ? "1 = 0" : "1 = 1";
            }
            List<String> marks = new ArrayList<>(values.size());
            for (Object item : values) {
                marks.add(literal(item, params));
            }
            return left + " " + cp.toUpperCase() + " (" + String.join(",", marks) + ")";
        }
        return left + " " + cp + " " + literal(value, params);
    }

    /** "?" with the value added to params; with no params list, the value written out. */
    private static String literal(Object value, List<Object> params) {
        if (params != null) {
            params.add(value);
            return "?";
        }
        if (value instanceof Date) {
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) + "'";
        }
        if (value instanceof Number || value instanceof Boolean || value == null) {
            return String.valueOf(value);
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return toSql(UnaryOperator.identity(), null);
    }
}

/*
 * Stand-in for the host platform: a data set is a SQL query on the data layer, and each operation
 * (filter, groupBy, fullJoin, addField) wraps it in a new query. Its rows are read when first
 * asked for.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DataLayer;

public class DataSet implements AutoCloseable {
    private static final Pattern TOKEN = Pattern.compile("'((?:[^']|'')*)'|[A-Za-z_]\\w*");

    final String sql;
    final List<Object> params;
    private Iterator<Row> rows;

    public DataSet(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public DataSet filter(String expression) {
        return filter(expression, Collections.emptyMap());
    }

    /** Keeps the rows the expression holds for; a name in vars stands for its value or values. */
    public DataSet filter(String expression, Map<String, Object> vars) {
        List<Object> all = new ArrayList<>(params);
        Matcher matcher = TOKEN.matcher(expression);
        StringBuilder where = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            if (matcher.group(1) != null) {
                all.add(matcher.group(1).replace("''", "'"));
                replacement = "?";
            } else if (vars.containsKey(replacement)) {
                Object value = vars.get(replacement);
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
                all.addAll(values);
                replacement = values.isEmpty() ? "(NULL)" : "(" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
            }
            matcher.appendReplacement(where, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(where);
        return new DataSet("SELECT * FROM (" + sql + ") t WHERE " + where, all);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet fullJoin(DataSet right) {
        return new JoinDataSet(this, right, "FULL OUTER JOIN");
    }

    public DataSet addField(String expression, String name) {
        return new DataSet("SELECT t.*, " + expression + " AS " + name + " FROM (" + sql + ") t", params);
    }

    public boolean hasNext() {
        if (rows == null) {
            DataLayer.Rows result = DataLayer.query(sql, params.toArray());
            Map<String, Integer> index = new HashMap<>();
            for (int i = 0; i < result.labels.size(); i++) {
                index.put(result.labels.get(i), i);
            }
            List<Row> list = new ArrayList<>(result.rows.size());
            result.rows.forEach(values -> list.add(new Row(index, values)));
            rows = list.iterator();
        }
        return rows.hasNext();
    }

    public Row next() {
        hasNext();
        return rows.next();
    }

    @Override
    public void close() {
        rows = null;
    }
}

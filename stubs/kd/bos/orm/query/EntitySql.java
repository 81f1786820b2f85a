/*
 * Stand-in for the host platform: turns an entity query (property paths such as "org.id",
 * "entries.account.number" or "concat(entries.seq,'') alias", filters and an order) into SQL on
 * the data layer's tables, joining entry tables and referenced entities as the paths need.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DataLayer;

public class EntitySql {
    private static final Pattern TOKEN = Pattern.compile("('(?:[^']|'')*')|([A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*)(\\s*\\()?");
    private static final Pattern ALIASED = Pattern.compile("(?is)(.+?)\\s+(?:as\\s+)?([A-Za-z_]\\w*)");

    private final String entity;
    /** path prefix to "alias|join clause" */
    private final Map<String, String[]> joins = new LinkedHashMap<>();
    public final List<Object> params = new ArrayList<>();
    /** the field names as given, in select order */
    public final List<String> names = new ArrayList<>();

    public EntitySql(String entity) {
        this.entity = entity;
    }

    /** SELECT of the fields ("*" for every column of the entity's table). */
    public String select(String fields, QFilter[] filters, String order) {
        List<String> columns = new ArrayList<>();
        if ("*".equals(fields)) {
            columns.add("t0.*");
        } else {
            for (String field : split(fields)) {
                Matcher aliased = ALIASED.matcher(field);
                boolean plain = field.matches("[\\w.]+") || !aliased.matches();
                names.add(plain ? field : aliased.group(2));
                columns.add(expression(plain ? field : aliased.group(1)) + " AS \"" + names.get(names.size() - 1).toUpperCase() + "\"");
            }
        }
        String where = where(filters);
        StringBuilder orderBy = new StringBuilder();
        for (String part : order == null ? new String[0] : order.split(",")) {
            String[] words = part.trim().split("\\s+");
            orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(column(words[0]))
                    .append(words.length > 1 ? " " + words[1] : "");
        }
        return "SELECT " + String.join(", ", columns) + from() + where + orderBy;
    }

    /** DELETE of the rows that match the filters. */
    public String delete(QFilter[] filters) {
        String where = where(filters);
        return "DELETE FROM t_" + entity + " WHERE fid IN (SELECT t0.fid" + from() + where + ")";
    }

    private String where(QFilter[] filters) {
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(this::column, params));
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    private String from() {
        StringBuilder from = new StringBuilder(" FROM t_" + entity + " t0");
        joins.values().forEach(join -> from.append(join[1]));
        return from.toString();
    }

    /** Every property path in the expression replaced by its column. */
    private String expression(String expression) {
        Matcher matcher = TOKEN.matcher(expression);
        StringBuilder sql = new StringBuilder();
        while (matcher.find()) {
            boolean path = matcher.group(2) != null && matcher.group(3) == null;
            matcher.appendReplacement(sql, Matcher.quoteReplacement(path ? column(matcher.group(2)) : matcher.group()));
        }
        return matcher.appendTail(sql).toString();
    }

    /** The column of a property path, joining what the path passes through. */
    public String column(String path) {
        String current = entity;
        String alias = "t0";
        String[] segments = path.trim().split("\\.");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i].toLowerCase();
            String prefix = String.join(".", java.util.Arrays.copyOf(segments, i + 1));
            if (segment.equals("id")) {
                return alias + ".fid";
            }
            if (DataLayer.tableExists("t_" + current + "_" + segment)) {
                alias = join(prefix, "t_" + current + "_" + segment, "fheadid = " + alias + ".fid");
                current = current + "_" + segment;
                continue;
            }
            String column = DataLayer.column(current, segment);
            if (column == null) {
                throw new IllegalArgumentException("entity " + current + " has no property " + segment + " (" + path + ")");
            }
            String target = DataLayer.columns("t_" + current).get(column);
            if (i == segments.length - 1 || segments[i + 1].equalsIgnoreCase("id") || target.isEmpty()) {
                return alias + "." + column;
            }
            alias = join(prefix, "t_" + target, "fid = " + alias + "." + column);
            current = target;
        }
        return alias + ".fid";
    }

    private String join(String prefix, String table, String on) {
        return joins.computeIfAbsent(prefix, p -> {
            String alias = "t" + (joins.size() + 1);
            return new String[] {alias, " LEFT JOIN " + table + " " + alias + " ON " + alias + "." + on};
        })[0];
    }

    /** Splits at commas outside brackets and quotes. */
    private static List<String> split(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (char c : fields.toCharArray()) {
            quoted ^= c == '\'';
            depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0 && !quoted) {
                parts.add(part.toString().trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString().trim());
        return parts;
    }
}

/*
 * Stand-in for the host platform: its data layer, an in-memory HSQLDB database. Entity "x" is
 * table t_x; property "p" is column fp, or column fpid when p is a reference, whose column comment
 * names the referenced entity. Entry collection "e" of entity "x" is table t_x_e, linked by fheadid
 * and ordered by fseq. Ids come from one sequence. Statements take their values as parameters.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataLayer {
    private static final String URL = "jdbc:hsqldb:mem:tdm;hsqldb.tx=mvcc";

    /** column name (lower case) to the entity named in its comment, or "" */
    private static final Map<String, Map<String, String>> COLUMNS = new ConcurrentHashMap<>();

    /** Result of a query: upper-case labels and the rows. */
    public static class Rows {
        public final List<String> labels = new ArrayList<>();
        public final List<Object[]> rows = new ArrayList<>();
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "SA", "");
    }

    /** Drops every table and runs the given classpath scripts. */
    public static void reset(String... resources) {
        update("DROP SCHEMA PUBLIC CASCADE");
        COLUMNS.clear();
        for (String resource : resources) {
            try (InputStream in = DataLayer.class.getClassLoader().getResourceAsStream(resource)) {
                runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(resource, e);
            }
        }
    }

    /** Runs statements separated by ";" at line ends; lines starting with "--" are skipped. */
    public static void runScript(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) > 0; ) {
            text.append(buffer, 0, n);
        }
        runScript(text.toString());
    }

    private static void runScript(String script) {
        StringBuilder statement = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                String sql = statement.toString().trim();
                update(sql.substring(0, sql.length() - 1));
                statement.setLength(0);
            }
        }
        COLUMNS.clear();
    }

    public static boolean tableExists(String table) {
        return !columns(table).isEmpty();
    }

    /** Columns of a table, lower case, each with the entity its comment names ("" for none). */
    public static Map<String, String> columns(String table) {
        return COLUMNS.computeIfAbsent(table.toLowerCase(), t -> {
            Map<String, String> columns = new HashMap<>();
            Rows rows = query("SELECT COLUMN_NAME, REMARKS FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS WHERE TABLE_NAME = ?",
                    t.toUpperCase());
            for (Object[] row : rows.rows) {
                columns.put(((String) row[0]).toLowerCase(), row[1] == null ? "" : (String) row[1]);
            }
            return columns;
        });
    }

    /** Column of an entity's property: fpid for a reference, else fp, else fpid; null if none. */
    public static String column(String entity, String property) {
        Map<String, String> columns = columns("t_" + entity);
        String column = "f" + property.toLowerCase();
        if (!columns.getOrDefault(column + "id", "").isEmpty() || !columns.containsKey(column)) {
            return columns.containsKey(column + "id") ? column + "id" : null;
        }
        return column;
    }

    /** Property of an entity's column: a reference column loses its trailing "id". */
    public static String property(String entity, String column) {
        String name = column.toLowerCase().substring(1);
        return columns("t_" + entity).getOrDefault(column.toLowerCase(), "").isEmpty() ? name : name.substring(0, name.length() - 2);
    }

    public static long[] nextIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ((Number) query("CALL NEXT VALUE FOR t_bos_id").rows.get(0)[0]).longValue();
        }
        return ids;
    }

    public static Rows query(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            Rows rows = new Rows();
            ResultSetMetaData meta = resultSet.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                rows.labels.add(meta.getColumnLabel(i).toUpperCase());
            }
            while (resultSet.next()) {
                Object[] row = new Object[meta.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rows.rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static int update(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static void batch(String sql, List<Object[]> paramList) {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramList) {
                bind(statement, params);
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    /** A new table holding the rows; columns are "name TYPE" definitions. */
    public static String createTable(List<String> columns, List<Object[]> rows) {
        String table = "T_ALGO_" + nextIds(1)[0];
        update("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")");
        if (!rows.isEmpty()) {
            batch("INSERT INTO " + table + " VALUES (" + String.join(",", java.util.Collections.nCopies(columns.size(), "?")) + ")", rows);
        }
        return table;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i];
            statement.setObject(i + 1, value instanceof Date && !(value instanceof Timestamp)
                    ? new Timestamp(((Date) value).getTime()) : value);
        }
    }
}

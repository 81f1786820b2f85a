/*
 * Stand-in for the host platform: a database route. Every route leads to the one data layer.
 */
package kd.bos.db;

public class DBRoute {
    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}

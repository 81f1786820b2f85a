/*
 * Stand-in for the host platform: the type of a data object, known by its entity name.
 */
package kd.bos.dataentity.entity;

public class DataEntityType {
    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

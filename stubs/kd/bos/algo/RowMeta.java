/*
 * Stand-in for the host platform: field names and types of a data set's rows.
 */
package kd.bos.algo;

public class RowMeta {
    final String[] names;
    final DataType[] types;

    RowMeta(String[] names, DataType[] types) {
        this.names = names;
        this.types = types;
    }
}

/*
 * Stand-in for the host platform: creates data sets from inputs by writing their rows into a new
 * table of the data layer.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataLayer;

public class Algo {

    public static Algo create(String name) {
        return new Algo();
    }

    /** The rows of all inputs, which share the first input's fields. */
    public DataSet createDataSet(Input[] inputs) {
        RowMeta meta = inputs[0].getRowMeta();
        List<String> columns = new ArrayList<>(meta.names.length);
        for (int i = 0; i < meta.names.length; i++) {
            columns.add(meta.names[i] + " " + meta.types[i].sqlType);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            for (Object[] values : input.getRows()) {
                Object[] row = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    row[i] = meta.types[i].convert(values[i]);
                }
                rows.add(row);
            }
        }
        return new DataSet("SELECT * FROM " + DataLayer.createTable(columns, rows), new ArrayList<>());
    }
}

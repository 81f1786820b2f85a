/*
 * Stand-in for the host platform: a grouping of a data set, finished into the grouped data set.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] fields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    public GroupbyDataSet sum(String field, String alias) {
        sums.add("SUM(" + field + ") AS " + alias);
        return this;
    }

    public DataSet finish() {
        List<String> columns = new ArrayList<>(List.of(fields));
        columns.addAll(sums);
        return new DataSet("SELECT " + String.join(", ", columns) + " FROM (" + source.sql + ") t GROUP BY "
                + String.join(", ", fields), source.params);
    }
}

/*
 * Stand-in for the host platform: a join of two data sets on pairs of fields, finished into the
 * data set of the selected fields.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final String type;
    private final List<String> on = new ArrayList<>();
    private String[] fields;

    JoinDataSet(DataSet left, DataSet right, String type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add("l." + leftField + " = r." + rightField);
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        List<Object> params = new ArrayList<>(left.params);
        params.addAll(right.params);
        return new DataSet("SELECT " + String.join(", ", fields) + " FROM (" + left.sql + ") l " + type + " ("
                + right.sql + ") r ON " + String.join(" AND ", on), params);
    }
}

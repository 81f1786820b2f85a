/*
 * Stand-in for the host platform: field types of a row meta, with their column types.
 */
package kd.bos.algo;

import java.math.BigDecimal;

public enum DataType {
    StringType("VARCHAR(1000)"),
    BigDecimalType("DECIMAL(38,10)");

    final String sqlType;

    DataType(String sqlType) {
        this.sqlType = sqlType;
    }

    Object convert(Object value) {
        if (value == null) {
            return null;
        }
        return this == StringType ? value.toString() : new BigDecimal(value.toString());
    }
}

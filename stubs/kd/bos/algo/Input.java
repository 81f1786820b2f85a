/*
 * Stand-in for the host platform: the rows a data set is created from.
 */
package kd.bos.algo;

import java.util.List;

public interface Input {
    RowMeta getRowMeta();

    List<Object[]> getRows();
}

/*
 * Stand-in for the host platform: new ids.
 */
package kd.bos.servicehelper;

import kd.bos.db.DataLayer;

public class DBServiceHelper {
    public static long[] genLongIds(String entity, int count) {
        return DataLayer.nextIds(count);
    }
}

/*
 * Turns loosely typed values (ids read back from parameter maps or JSON) into Long values.
 */
package kd.taxc.tdm.common.util;

import java.util.ArrayList;
import java.util.List;

public class ObjectUtils {

    /** null stays null; numbers and numeric text become a Long. */
    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }

    /** Converts each element with toLong; a null list gives an empty list. */
    public static List<Long> toLongList(List<Object> values) {
        List<Long> list = new ArrayList<>(values == null ? 0 : values.size());
        if (values != null) {
            for (Object value : values) {
                list.add(toLong(value));
            }
        }
        return list;
    }
}

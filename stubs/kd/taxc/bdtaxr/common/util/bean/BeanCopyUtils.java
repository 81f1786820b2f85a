/*
 * Stand-in for the host platform: copies every property value of one data object onto another.
 */
package kd.taxc.bdtaxr.common.util.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class BeanCopyUtils {
    public static void copyDynamicObject(DynamicObject source, DynamicObject target) {
        source.getValues().forEach(target::set);
    }
}

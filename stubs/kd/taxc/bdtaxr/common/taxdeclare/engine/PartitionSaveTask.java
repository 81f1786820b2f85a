/*
 * Stand-in for the host platform: saves data objects in partitions of 1000.
 */
package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.List;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PartitionSaveTask implements Runnable {
    private final List<DynamicObject> objects;

    public PartitionSaveTask(List<DynamicObject> objects) {
        this.objects = objects;
    }

    @Override
    public void run() {
        for (List<DynamicObject> partition : Lists.partition(objects, 1000)) {
            SaveServiceHelper.save(partition.toArray(new DynamicObject[0]));
        }
    }
}

/*
 * Stand-in for the host platform: the type of an entity by name.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityType;

public class EntityMetadataCache {
    public static DataEntityType getDataEntityType(String entity) {
        return new DataEntityType(entity);
    }
}

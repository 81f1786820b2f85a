/*
 * Stand-in for the host platform: base data an org may use, which here is the base data the org
 * created (createorg).
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    public static DynamicObjectCollection queryBaseData(String entity, Long orgId, QFilter filter, String fields) {
        return QueryServiceHelper.query(entity, fields, new QFilter[] {filter, getBaseDataFilter(entity, orgId)});
    }
}

/*
 * Stand-in for the host platform: the parameters of an app for an org (bos_appparam), by key. A
 * parameter that names base data (valueid set) is a map holding that "id".
 */
package kd.taxc.bdtaxr.common.helper.bos.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class SystemParamDataServiceHelper {
    public static TaxResult<Map<String, Object>> getAppParameter(String appNumber, Long orgId) {
        Map<String, Object> parameters = new HashMap<>(8);
        for (DynamicObject parameter : QueryServiceHelper.query("bos_appparam", "key,value,valueid",
                new QFilter[] {new QFilter("appnumber", "=", appNumber), new QFilter("org", "=", orgId)})) {
            Object value = parameter.get("value");
            if (parameter.get("valueid") != null) {
                HashMap<String, Object> baseData = new HashMap<>(2);
                baseData.put("id", parameter.getLong("valueid"));
                value = baseData;
            }
            parameters.put(parameter.getString("key"), value);
        }
        return TaxResult.success(parameters);
    }
}

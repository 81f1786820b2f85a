/*
 * Stand-in for the host platform: the tax orgs an accounting org entrusts its taxes to
 * (tctb_orgrelation), under "data" as maps of "orgId" and "isDefault"; with onlyEnable, enabled
 * relations alone.
 */
package kd.taxc.bdtaxr.common.helper.bos.orgrelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgRelationDataServiceHelper {
    public static Map<String, Object> getOrgRelationAccountToTax(Long accountOrgId, boolean onlyEnable) {
        QFilter filter = new QFilter("accountorg", "=", accountOrgId);
        if (onlyEnable) {
            filter.and("enable", "=", "1");
        }
        List<HashMap<String, Object>> relations = new ArrayList<>();
        for (DynamicObject relation : QueryServiceHelper.query("tctb_orgrelation", "taxorg,isdefault", new QFilter[] {filter}, "id")) {
            HashMap<String, Object> org = new HashMap<>(4);
            org.put("orgId", relation.getLong("taxorg"));
            org.put("isDefault", relation.get("isdefault"));
            relations.add(org);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("data", relations);
        return result;
    }
}

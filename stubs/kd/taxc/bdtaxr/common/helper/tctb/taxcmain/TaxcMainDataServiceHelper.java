/*
 * Stand-in for the host platform: whether an org is an enabled tax main body that pays taxes
 * (tctb_taxc_main).
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {
    public static TaxResult<Boolean> isTaxcMainByOrgIdAndIsTaxpayer(Long orgId) {
        return TaxResult.success(QueryServiceHelper.exists("tctb_taxc_main", new QFilter[] {new QFilter("org", "=", orgId),
                new QFilter("istaxpayer", "=", Boolean.TRUE), new QFilter("enable", "=", "1")}));
    }
}

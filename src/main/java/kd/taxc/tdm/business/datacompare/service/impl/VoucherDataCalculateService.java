/*
 * Splits a voucher comparison request into one context per org, book type and period, then
 * compares the fetched data. buildCompareList reads the ids from params, looks up names, account
 * tables and periods, and keeps only org and book type pairs that the org supports. calculate
 * joins the source and destination entries on their ids and adds a difftype code to each joined
 * row.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.context.VoucherCompareContext;
import kd.taxc.tdm.business.datacompare.service.IDataCalculateService;
import kd.taxc.tdm.common.util.ObjectUtils;

/**
 * 凭证数据比对
 *
 */
public class VoucherDataCalculateService implements IDataCalculateService<VoucherCompareContext> {
    @Override
    public List<VoucherCompareContext> buildCompareList(Map<String, Object> params) {
        // The orgIds, bookTypeIds and periodIds lists must all be present. rootAccountNumbers is
        // passed through unchanged to every context.
        List<Long> orgIds = ObjectUtils.toLongList((List) params.get("orgIds"));
        List<Long> bookTypeIds = ObjectUtils.toLongList((List) params.get("bookTypeIds"));
        List<String> rootAccountNumbers = (List) params.get("rootAccountNumbers");
        List<Long> periodIds = ObjectUtils.toLongList((List) params.get("periodIds"));
        String startPeriod = (String) params.get("startPeriod");
        String endPeriod = (String) params.get("endPeriod");
        Long resultId = ObjectUtils.toLong(params.get("resultid"));
        Long schemeId = ObjectUtils.toLong(params.get("schemeid"));
        // 组织信息
        DynamicObjectCollection orgColl = DataCompareDataBusiness.queryOrgList(orgIds);
        // Collectors.toMap throws IllegalStateException if two rows share an id.
        Map<Long, DynamicObject> orgMap = orgColl.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        // 获取账簿类型
        Map<Long, DynamicObject> bookTypeMap = DataCompareDataBusiness.getAccountbookstypes(bookTypeIds);
        // 获取核算组织下支持的账簿类型
        Map<Long, List<Long>> orgSupportBookTypeIdsMap = DataCompareDataBusiness.getSupportBookTypeIdsByOrgIdsMap(orgIds);
        // 获取科目表ID
        Map<String, Long> accountTableMap = DataCompareDataBusiness.getAccountTableIds(orgIds, bookTypeIds);
        // 获取期间
        DynamicObjectCollection periods = DataCompareDataBusiness.getPeriods(startPeriod, endPeriod);
        Map<Long, DynamicObject> periodMap = periods.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

        List<VoucherCompareContext> compareList = new ArrayList<>(10);
        VoucherCompareContext context = null;
        // 组织id、账簿ID、期间笛卡尔积
        List<List<Long>> cartesianProductList = Lists.cartesianProduct(orgIds, bookTypeIds, periodIds);
        for (List<Long> list : cartesianProductList) {
            Long orgId = list.get(0);
            Long bookTypeId = list.get(1);
            Long periodId = list.get(2);
            List<Long> supportBookTypes = orgSupportBookTypeIdsMap.get(orgId);
            // Pairs the org does not support are skipped, and an org with no support entry
            // produces no contexts at all.
            if (supportBookTypes != null && supportBookTypes.contains(bookTypeId)) {
                // 若业务组织与账簿类型无匹配关系时，不展示
                context = new VoucherCompareContext();
                context.setResultId(resultId);
                context.setSchemeId(schemeId);
                context.setOrgId(orgId);
                context.setBookTypeId(bookTypeId);
                context.setPeriodId(periodId);

                // Each org, book type and period id taken from params must have an entry in its
                // map, or get returns null and this line throws NullPointerException.
                context.setOrgName(orgMap.get(orgId).getString("name"));
                context.setBookTypeName(bookTypeMap.get(bookTypeId).getString("name"));
                context.setPeriodNumber(periodMap.get(periodId).getInt("number"));
                context.setRootAccountNumbers(rootAccountNumbers);
                // The account table key joins org and book type ids, for example org 100 and book
                // type 7 give "100_7".
                context.setAccountTableId(accountTableMap.get(orgId + "_" + bookTypeId));

                compareList.add(context);
            }
        }

        return compareList;
    }

    @Override
    public DataSet calculate(DataSet srcData, DataSet destData) {

        // The full join keeps matched entries and also entries found on only one side, where the
        // other side's columns are null.
        return srcData.fullJoin(destData).on("id_src", "id_dest")
                .select(getSelectFields()).finish()
                .addField(getCompareExpression(), "difftype");
    }

    /**
     * 比对字段类型标识
     *
     * @return
     */
    protected String getCompareExpression() {
        StringBuilder expression = new StringBuilder();
        // The null checks come first, so amounts are compared only on matched rows. B means the
        // entry is only in the source, C means only in the destination, and A means a debit or
        // credit differs; for example, credit 0 against 50 gives A. A blank means the row matches.
        expression.append("case when id_dest is null then 'B' ");
        expression.append("     when id_src is null then 'C' ");
        expression.append("     when debitbegin_src != debitbegin_dest or creditbegin_src != creditbegin_dest then 'A' ");
        expression.append("     else ' ' end ");
        return expression.toString();
    }

    /**
     * 获取查询字段
     *
     * @return
     */
    protected String[] getSelectFields() {
        return new String[]{"id_src",
                "id_dest",
                " case when id_dest is null then accountnumber_src else accountnumber_dest end accountnumber",
                " case when id_dest is null then vouchercode_src else vouchercode_dest end vouchercode",
                " case when id_dest is null then voucherrow_src else voucherrow_dest end voucherrow",
                "debitbegin_src",
                "creditbegin_src",
                "debitbegin_dest",
                "creditbegin_dest"};
    }
}

/*
 * Builds the per-unit balance comparison tasks and computes row-level differences.
 * buildCompareList reads organization, book type and period ids and other settings from the
 * parameter map, and loads names, supported book types and account tables. It then creates one
 * context for each organization × book type × period combination where the organization supports
 * that book type. calculate full-joins the source and destination datasets on account number and
 * tags each row with a difftype code from getCompareExpression.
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
import kd.taxc.tdm.business.datacompare.context.BalanceCompareContext;
import kd.taxc.tdm.business.datacompare.service.IDataCalculateService;
import kd.taxc.tdm.common.util.ObjectUtils;

/**
 * @Description 科目余额表数据校验计算
 */
public class BalanceDataCalculateService implements IDataCalculateService<BalanceCompareContext> {

    @Override
    public List<BalanceCompareContext> buildCompareList(Map<String, Object> params) {
        List<Long> orgIds = ObjectUtils.toLongList((List) params.get("orgIds"));
        List<Long> bookTypeIds = ObjectUtils.toLongList((List) params.get("bookTypeIds"));
        List<String> rootAccountNumbers = (List<String>) params.get("rootAccountNumbers");
        List<Long> periodIds = ObjectUtils.toLongList((List) params.get("periodIds"));
        String startPeriod = (String) params.get("startPeriod");
        String endPeriod = (String) params.get("endPeriod");
        Long resultId = ObjectUtils.toLong(params.get("resultid"));
        Long schemeId = ObjectUtils.toLong(params.get("schemeid"));

        // 获取组织信息
        DynamicObjectCollection orgColl = DataCompareDataBusiness.queryOrgList(orgIds);
        // Collectors.toMap throws an IllegalStateException if two organizations share an id.
        Map<Long, DynamicObject> orgMap = orgColl.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        // 获取账簿信息
        Map<Long, DynamicObject> bookTypeMap = DataCompareDataBusiness.getAccountbookstypes(bookTypeIds);
        // 获取组织下已清点的账簿Id Map
        Map<Long, List<Long>> orgSupportBookTypeIdsMap = DataCompareDataBusiness.getSupportBookTypeIdsByOrgIdsMap(orgIds);
        // 获取组织下账簿对应的科目表 key:org.id+_+bookTypeId
        Map<String, Long> accountTableMap = DataCompareDataBusiness.getAccountTableIds(orgIds, bookTypeIds);
        // 根据期间区间范围获取期间集合
        DynamicObjectCollection periods = DataCompareDataBusiness.getPeriods(startPeriod, endPeriod);
        // The map is built from the periods between startPeriod and endPeriod. Each entry of
        // periodIds must be among them, or the number lookup below gets null.
        Map<Long, DynamicObject> periodMap = periods.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
        // 构建遍历集合
        List<BalanceCompareContext> partList = new ArrayList<BalanceCompareContext>(10);
        // Guava's cartesianProduct yields every combination with the period varying fastest. For
        // example, 2 orgs, 2 book types and 3 periods give 12 lists of [orgId, bookTypeId,
        // periodId]. If any input list is empty, no contexts are built.
        List<List<Long>> cartesianProductList = Lists.cartesianProduct(orgIds, bookTypeIds, periodIds);
        for (List<Long> list : cartesianProductList) {
            Long orgId = list.get(0);
            Long bookTypeId = list.get(1);
            Long periodId = list.get(2);
            // 组织未清点该账簿，则不处理
            List<Long> supportBookTypes = orgSupportBookTypeIdsMap.get(orgId);
            // An organization with no entry in the map, or one that does not support this book
            // type, produces no context for the combination.
            if (supportBookTypes != null && supportBookTypes.contains(bookTypeId)) {
                BalanceCompareContext context = new BalanceCompareContext();
                context.setResultId(resultId);
                context.setSchemeId(schemeId);
                context.setOrgId(orgId);
                context.setBookTypeId(bookTypeId);
                context.setPeriodId(periodId);
                context.setOrgName(orgMap.get(orgId).getString("name"));
                context.setBookTypeName(bookTypeMap.get(bookTypeId).getString("name"));
                context.setPeriodNumber(periodMap.get(periodId).getInt("number"));
                context.setRootAccountNumbers(rootAccountNumbers);
                // The key joins the two ids with an underscore, for example "100_200". A missing
                // pair leaves the account table id null.
                context.setAccountTableId(accountTableMap.get(orgId + "_" + bookTypeId)); // 用户选择了账簿*组织, 需要获得该对应的科目表
                partList.add(context);
            }
        }
        return partList;
    }

    @Override
    public DataSet calculate(DataSet srcData, DataSet destData) {
        // A full join keeps accounts found on only one side, with nulls in the other side's
        // columns; difftype relies on those nulls.
        return srcData.fullJoin(destData).on("accountnumber_src", "accountnumber_dest")
                .select(this.getSelectFields()).finish()
                .addField(this.getCompareExpression(), "difftype");
    }

    /**
     * The nulls are tested before the amounts, so an unmatched row is never compared. A source row
     * with no destination gets B, a destination row with no source gets C, and a matched pair with
     * different amounts gets A. For example, 150 against 100 for account 1001 gives A, and equal
     * amounts give a blank code.
     */
    protected String getCompareExpression() {
        StringBuilder expression = new StringBuilder();
        expression.append("case when accountnumber_dest is null then 'B' ");
        expression.append("     when accountnumber_src is null then 'C' ");
        expression.append("     when beginlocal != openinglocalcurrency  then 'A' ");
        expression.append("     else ' ' end ");
        return expression.toString();
    }

    /**
     * The final expression fills accountnumber from whichever side is present, so every joined row
     * has an account number.
     */
    protected String[] getSelectFields() {
        return new String[]{"accountnumber_src", "accountnumber_dest", "dc_src", "dc_dest", "beginlocal", "openinglocalcurrency",
                "case when accountnumber_dest is null then accountnumber_src else accountnumber_dest end accountnumber"};
    }

}

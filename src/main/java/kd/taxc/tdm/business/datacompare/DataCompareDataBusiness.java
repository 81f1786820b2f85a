/*
 * Static query and delete helpers for the data-compare feature, each built as one call to the
 * platform's query, base-data or delete service with filters made from its arguments. The lookups
 * cover book types, account books per organization, accounting periods, finance and tax accounts,
 * organizations and result logs. The deletes clear total, detail and log rows tied to result ids.
 * No state is kept between calls, so the methods can be used in any order. getDataRange turns the
 * JSON data range stored on a result record back into typed lists and strings.
 */
package kd.taxc.tdm.business.datacompare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeConfig;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeEnum;
import kd.taxc.tdm.business.datacompare.enums.ResultLogStateEnum;
import kd.taxc.tdm.common.util.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据对比 数据处理类
 */
public class DataCompareDataBusiness {


    /**
     * Returns book types keyed by id. A null or empty id list falls back to the always-true filter
     * 1=1, so every book type is returned. The query sorts rows by number, but the HashMap built
     * by toMap does not keep that order.
     */
    public static Map<Long,DynamicObject> getAccountbookstypes(List<Long> ids) {
        QFilter filter = null;
        if(CollectionUtils.isNotEmpty(ids)){
            filter = new QFilter("id", "in", ids);
        }else{
            filter = new QFilter("1","=",1);
        }
        DynamicObjectCollection coll = QueryServiceHelper.query("bd_accountbookstype", "id,name", new QFilter[]{filter},"number");
        return coll.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * 获取科目表id
     *
     * @param orgIds
     * @param bookTypeIds
     * @return
     */
    public static Map<String, Long> getAccountTableIds(List<Long> orgIds, List<Long> bookTypeIds) {
        // Only account books whose organization and book type are both in the given lists are
        // read.
        QFilter filter = new QFilter("org.id", "in", orgIds);
        filter.and(new QFilter("bookstype.id", "in", bookTypeIds));
        DynamicObjectCollection coll = QueryServiceHelper.query("gl_accountbook", "org.id,bookstype.id,accounttable.id", new QFilter[]{filter});
        Map<String, Long> map = new HashMap<>(10);
        String key = null;
        for (DynamicObject obj : coll) {
            // The key joins the two ids with an underscore, so org 100 and book type 7 give
            // "100_7". If several books share that pair, the last row read overwrites the earlier
            // table id.
            key = obj.getLong("org.id") + "_" + obj.getLong("bookstype.id");
            map.put(key, obj.getLong("accounttable.id"));
        }
        return map;
    }


    /**
     * 根据组织id集合，获取组织支持的账簿集合map
     *
     * @param orgIds
     * @return Map<Long,List<Long>>
     */
    public static Map<Long, List<Long>> getSupportBookTypeIdsByOrgIdsMap(List<Long> orgIds) {
        QFilter filter = new QFilter("org.id", "in", orgIds);
        DynamicObjectCollection coll = QueryServiceHelper.query("gl_accountbook", "org.id,bookstype.id", new QFilter[]{filter});
        //保存组织Id和支持账簿Id的映射关系
        Map<Long, List<Long>> orgSupportBookTypeIdsMap = new HashMap<>(10);
        for (DynamicObject obj : coll) {
            Long orgId = obj.getLong("org.id");
            // Organizations without any account book get no entry. A book type read twice for one
            // organization is added to its list each time.
            List<Long> bookTypes = orgSupportBookTypeIdsMap.computeIfAbsent(orgId, d -> new ArrayList<>());
            bookTypes.add(obj.getLong("bookstype.id"));
        }
        return orgSupportBookTypeIdsMap;
    }

    /**
     * 通过组织查询账簿ids
     *
     * @param orgIds
     * @return
     */
    public static List<Long> getBookTypeIdsByOrgIds(List<Long> orgIds) {
        QFilter filter = new QFilter("org.id", "in", orgIds);
        DynamicObjectCollection coll = QueryServiceHelper.query("gl_accountbook", "bookstype.id", new QFilter[]{filter});
        // The set drops book types shared by several organizations, so each id appears once in the
        // returned list, in no fixed order.
        Set<Long> bookTypeIds = new HashSet<>(10);
        for (DynamicObject obj : coll) {
            bookTypeIds.add(obj.getLong("bookstype.id"));
        }
        return new ArrayList<>(bookTypeIds);
    }


    /**
     * 根据会计期间范围获取范围内的期间
     *
     * @param startPeriod
     * @param endPeriod
     * @return
     */
    public static DynamicObjectCollection getPeriods(String startPeriod, String endPeriod) {
        // Period numbers are compared as strings, so both bounds must use the same format as the
        // stored numbers for the range to hold. Both bounds are inclusive.
        QFilter periodFilter = new QFilter("number", ">=", startPeriod);
        periodFilter.and(new QFilter("number", "<=", endPeriod));
        // 全部是正常月
        periodFilter.and(new QFilter("periodtype", "=", 1L));
        // Adjustment periods are left out here; getPeriodAdjustByDate reads them separately.
        periodFilter.and(new QFilter("isadjustperiod", "=", Boolean.FALSE));
        return QueryServiceHelper.query("bd_period", "id,number,periodyear,periodnumber,begindate,enddate", new QFilter[]{periodFilter});
    }

    /**
     * 根据日期获取包含该日期的调整期间
     *
     * @param date
     * @return
     */
    public static DynamicObjectCollection getPeriodAdjustByDate(Date date) {
        // Matches periods whose begin and end dates enclose the given date, inclusive at both
        // ends, and keeps only adjustment periods.
        QFilter fitlers = new QFilter("beginDate", "<=", date);
        fitlers.and(new QFilter("enddate", ">=", date));
        fitlers.and(new QFilter("periodtype", "=", 1L));
        fitlers.and(new QFilter("isadjustperiod", "=", Boolean.TRUE));
        return QueryServiceHelper.query("bd_period", "id,number,periodyear,periodnumber,begindate,enddate", new QFilter[]{fitlers});
    }

    /**
     * 查询会科信息
     *
     * @param orgId
     * @param accountTableId
     * @return
     */
    public static DynamicObjectCollection getAccountList(Long orgId, Long accountTableId,Date enddate) {
        // The base-data filter limits accounts to those the organization may use. The date filter
        // keeps accounts whose start date is on or before enddate and whose end date is on or
        // after it, that is, accounts valid on that date.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
        QFilter accountTableFilter = new QFilter("accounttable", "=", accountTableId);
        QFilter dateFitler= new QFilter("startdate","<=",enddate).and(new QFilter("enddate",">=",enddate));
        // 核算组织，科目表，使用期间，获取会计科目id number longnumber
        return BaseDataServiceHelper
                .queryBaseData("bd_accountview", orgId, orgFilter.and(accountTableFilter).and(dateFitler), "id,number,name,longnumber,parent.id");
    }

    /**
     * 查询税务会科信息
     *
     * @param orgId
     * @return
     */
    public static DynamicObjectCollection getTaxAccountList(Long orgId) {
        // Unlike getAccountList, tax accounts are filtered only by organization, with no
        // account-table or date condition.
        QFilter filters = new QFilter("org.id", "=", orgId);
        // 获取会计科目id number longnumber
        return QueryServiceHelper.query("tdm_account", "id,number,name,longnumber,parent.id", new QFilter[]{filters});
    }

    /**
     * 通过pk获取DynamicObject
     *
     * @param pk
     * @param entityId
     * @return
     */
    public static DynamicObject loadSingle(Long pk, String entityId) {
        return BusinessDataServiceHelper.loadSingle(pk, entityId);
    }

    /**
     * 删除汇总数据
     *
     * @param resultIds
     * @param entityId
     */
    public static void deleteTotalData(List<Long> resultIds, String entityId) {
        // Deletes every row of the given entity whose resultid is in the list.
        QFilter filter = new QFilter("resultid", "in", resultIds);
        DeleteServiceHelper.delete(entityId, new QFilter[]{filter});
    }

    /**
     * 删除明细数据
     *
     * @param resultIds
     * @param entityId
     */
    public static void deleteDetailData(List<Long> resultIds, String entityId) {
        // Uses the same filter as deleteTotalData; only the entity id passed in differs.
        QFilter filter = new QFilter("resultid", "in", resultIds);
        DeleteServiceHelper.delete(entityId, new QFilter[]{filter});
    }

    /**
     * 删除该组织使用该账簿的该期间老数据
     *
     * @param orgId
     * @param booktype
     * @param periodnumber
     */
    public static void deleleOldData(Long resultId, Long schemeId, Long orgId, String booktype, int periodnumber) {
        // The scheme id selects the config that names the total and detail forms. One filter on
        // result, organization, book type and period number is then applied to both forms, so both
        // tables lose the same slice of rows.
        DataCompareSchemeConfig config = DataCompareSchemeEnum.getEnum(schemeId).getConfig();
        QFilter filter = new QFilter("resultid", "=", resultId);
        filter.and(new QFilter("org.id", "=", orgId));
        filter.and(new QFilter("accountbookstype", "=", booktype));
        filter.and(new QFilter("periodnumber", "=", periodnumber));
        DeleteServiceHelper.delete(config.getTotalFormId(), new QFilter[]{filter});
        DeleteServiceHelper.delete(config.getDetailFormId(), new QFilter[]{filter});
    }
    /**
     * 删除日志
     *
     * @param resultIds 汇总结果表Id
     */
    public static void deleteResultLogData(List<Long> resultIds) {
        QFilter filter = new QFilter("resultid", "in", resultIds);
        // Removes every log row of these results from tdm_dc_resultlog.
        DeleteServiceHelper.delete("tdm_dc_resultlog",new QFilter[]{filter});
    }


    /**
     * 获取进行中的结果汇总记录
     *
     * @param schemeId
     * @return
     */
    public static DynamicObjectCollection getOnTheWayResult(Long schemeId) {
        // Only results whose state is C or R are matched, and only their datarange_tag field is
        // fetched.
        List<String> stateList = Arrays.asList("C", "R");
        QFilter filter = new QFilter("state", "in", stateList);
        filter.and("scheme.id", "=", schemeId);
        String fields = "datarange_tag";
        return QueryServiceHelper.query("tdm_dc_result", fields, new QFilter[]{filter});
    }

    /**
     * 查询核算组织列表
     *
     * @param orgIds
     * @return
     */
    public static DynamicObjectCollection queryOrgList(List<Long> orgIds) {
        // Returns the id, number and name of each organization in the list.
        QFilter qfilter = new QFilter("id", "in", orgIds);
        String fields = "id,number,name";
        return QueryServiceHelper.query("bos_org", fields, new QFilter[]{qfilter});
    }

    /**
     * 查询有效核算组织列表
     * @return
     */
    public static DynamicObjectCollection queryVoildOrgList() {
        // Keeps organizations that are business organizations, enabled and flagged as tax
        // organizations. enable and istax are matched against the string "1".
        QFilter qfilter = new QFilter("isbizorg", "=", Boolean.TRUE);
        qfilter.and("enable", "=", "1");
        qfilter.and("istax", "=", "1");
        String fields = "id,number,name";
        return QueryServiceHelper.query("bos_org", fields, new QFilter[]{qfilter});
    }

    /**
     * 通过汇总结果表信息，查询日志列表
     *
     * @param resultId
     * @return
     */
    public static DynamicObjectCollection queryResultLogList(Long resultId) {
        String fields = "id,datarange_tag,state,source_count,tar_count,starttime,endtime";
        QFilter filter = new QFilter("resultid", "=", resultId);
        // 所有日志
        return QueryServiceHelper.query("tdm_dc_resultlog", fields, new QFilter[]{filter}, "id desc");
    }

    /**
     * 通过汇总结果表信息，查询重试日志列表
     *
     * @param resultId
     * @return
     */
    public static DynamicObjectCollection queryRetryResultLogList(Long resultId) {
        // Only logs in the CREATE or FAIL state are read, highest id first.
        List<String> stateList = Arrays.asList(ResultLogStateEnum.CREATE.getValue(), ResultLogStateEnum.FAIL.getValue());
        String fields = "id,datarange_tag,state,source_count,tar_count,starttime,endtime";
        QFilter filter = new QFilter("resultid", "=", resultId);
        // 筛选创建和失败状态的日志
        filter.and(new QFilter("state", "in", stateList));
        return QueryServiceHelper.query("tdm_dc_resultlog", fields, new QFilter[]{filter}, "id desc");
    }


    /**
     * 通过结果汇总表获取数据范围
     *
     * @param resultid
     * @return
     */
    public static Map<String, Object> getDataRange(Long resultid) {
        // The result is loaded through the cache, and its datarange_tag field holds JSON text.
        DynamicObject result = BusinessDataServiceHelper.loadSingleFromCache(resultid, "tdm_dc_result");
        // 数据范围
        String dataRangeText = result.getString("datarange_tag");
        // A blank range returns null, so callers must check for null before reading the map.
        if (StringUtils.isNotBlank(dataRangeText)) {
            Map<String, Object> dataRange = SerializationUtils.fromJsonString(dataRangeText, HashMap.class);
            // Organization and book type ids are converted with ObjectUtils.toLongList. The root
            // account numbers and period bounds are cast directly to List<String> and String.
            List<Long> orgIds_db = ObjectUtils.toLongList((List<Object>) dataRange.get("orgIds"));
            List<Long> bookTypeIds_db = ObjectUtils.toLongList((List<Object>) dataRange.get("bookTypeIds"));
            List<String> rootAccountNumbers_db = (List<String>) dataRange.get("rootAccountNumbers");
            String startPeriod = (String) dataRange.get("startPeriod");
            String endPeriod = (String) dataRange.get("endPeriod");
            // Only these five keys are copied into the returned map; any other key in the stored
            // JSON is dropped.
            Map<String, Object> dataRangeMap = new HashMap<>(10);
            dataRangeMap.put("orgIds", orgIds_db);
            dataRangeMap.put("bookTypeIds", bookTypeIds_db);
            dataRangeMap.put("rootAccountNumbers", rootAccountNumbers_db);
            dataRangeMap.put("startPeriod", startPeriod);
            dataRangeMap.put("endPeriod", endPeriod);
            return dataRangeMap;
        } else {
            return null;
        }
    }

}

/*
 * Generates tax depreciation cards from asset-list rows for an accounting period, then fills in
 * their tax policy fields. generateData checks each accounting org for a usable tax org, taxation
 * system and tax area. It then queries the qualifying asset rows, drops the ones already carded in
 * that period, and passes the rest to handlerData, which carries values forward from last period's
 * general-book cards. The two identify methods load cards by id and match them against the asset
 * mapping and depreciation policy tables; the accelerated one builds copies in a second book.
 * Every writer submits its objects to a thread-pool save task, and the result maps feed the
 * get...OperationResult builders.
 */
package kd.taxc.tdm.business.depreciation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.OperationResultHelper;
import kd.taxc.bdtaxr.common.helper.bos.orgrelation.OrgRelationDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.engine.PartitionSaveTask;
import kd.taxc.bdtaxr.common.threadpools.ThreadPoolsService;
import kd.taxc.bdtaxr.common.util.bean.BeanCopyUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Every member is static and the class holds no state between calls apart from the card entity
 * name, so callers pass each step's result map into the next call themselves.
 */
public class AutoGenerateAssetCardService {

    /**
     * Entity name used for every card query, new card object and card id generation in this class;
     * asset-list rows come from a different entity.
     */
    private static String CARDENTITY = "tdm_asset_taxc_card";

    /**
     * 同步资产清单数据生成卡片数据
     * @param orgmap
     * @param accountingperiod
     * @return
     */
    public static Map<String, Object> generateData(Map<String, String> orgmap, String accountingperiod) {
        // The result map always gets "successList" and "errorMsgList"; "datasize" is only added
        // once the asset query has run, and getOperationResult reads all three.
        Map<String, Object> result = new HashMap<>(8);
        List<String> errorMsgList = new ArrayList<>(8);
        result.put("successList", new ArrayList<>());
        result.put("errorMsgList", errorMsgList);
        // Keyed by accounting org id; each value is a map holding "taxOrgId", "taxationsysId" and
        // "taxareId". Only orgs that pass all four checks below are added, and handlerData later
        // reads the tax fields from here for each asset row.
        Map<Long, Object> enableAccoutOrgMap = new HashMap<>(8);
        // The period string is parsed once here; it is also used again as text inside the
        // existence keys built further down.
        Date periods = DateUtils.stringToDate2(accountingperiod);
        // Each orgmap key must be a numeric accounting org id, because it is parsed as a long; the
        // value is only the display name used in messages.
        for (Map.Entry<String, String> entry : orgmap.entrySet()) {
            String orgName = entry.getValue();
            long accountOrgId = Long.parseLong(entry.getKey());
            // 核算组织必须匹配到一个税务组织，否则不合法
            Long taxOrgId = queryDefaultTaxOrgId(accountOrgId);
            // Each failed check adds one message naming the org and moves on to the next org, so
            // one bad org does not stop the others.
            if (taxOrgId == null) {
                String orgNullerr = String.format(
                        ResManager.loadKDString("核算组织[%s]没有匹配到对应的税务组织。",
                                "AutoGenerateAssetCardService_1", "taxc-tdm-business", new Object[] {}),
                        orgName);
                errorMsgList.add(orgNullerr);
                continue;
            }
            // 税务组织必须是纳税主体
            TaxResult<Boolean> taxcMainByOrgIdAndIsTaxpayer = TaxcMainDataServiceHelper
                    .isTaxcMainByOrgIdAndIsTaxpayer(taxOrgId);
            // A failed service call and a false answer are treated the same way.
            if (!taxcMainByOrgIdAndIsTaxpayer.isSuccess() || !taxcMainByOrgIdAndIsTaxpayer.getData()) {
                String orgNullerr = String.format(ResManager.loadKDString("核算组织[%s]匹配到的税务组织不可用。",
                        "AutoGenerateAssetCardService_9", "taxc-tdm-business", new Object[] {}), orgName);
                errorMsgList.add(orgNullerr);
                continue;
            }
            // 税务组织的税收制度必须可用
            Long taxationsysId = getTaxareIdAndTaxationsysIdByOrgId(taxOrgId, true);
            // Called with true, the helper returns the taxation system id only when that system
            // record is enabled.
            if (taxationsysId == null) {
                String orgNullerr = String.format(
                        ResManager.loadKDString("核算组织[%s]委托的税务组织匹配的税收制度不可用。",
                                "AutoGenerateAssetCardService_8", "taxc-tdm-business", new Object[] {}),
                        orgName);
                errorMsgList.add(orgNullerr);
                continue;
            }
            // 税务组织必须维护可用的辖区
            Long taxareId = getTaxareIdAndTaxationsysIdByOrgId(taxOrgId, false);
            // Called with false, the helper returns the first tax area id only when that area
            // group is enabled. This loads the tax org record a second time.
            if (taxareId == null) {
                String orgNullerr = String.format(
                        ResManager.loadKDString("核算组织[%s]委托的税务组织没有完善辖区字段，请先前往税务组织信息维护。",
                                "AutoGenerateAssetCardService_2", "taxc-tdm-business", new Object[] {}),
                        orgName);
                errorMsgList.add(orgNullerr);
                continue;
            }
            // 需要收集taxOrgId,taxationsysId,taxareId
            Map<String, Object> taxorgmap = new HashMap<>(8);
            taxorgmap.put("taxOrgId", taxOrgId);
            taxorgmap.put("taxationsysId", taxationsysId);
            taxorgmap.put("taxareId", taxareId);
            enableAccoutOrgMap.put(accountOrgId, taxorgmap);
        }
        // If no org passed the checks, this set is empty and the asset query below is built with
        // an empty "in" list.
        Set<Long> enableAccountOrgIds = enableAccoutOrgMap.keySet();
        // 查询资产清单数据
        DynamicObjectCollection assetDatas = queryAssetData(enableAccountOrgIds, periods);
        // datasize counts every asset row found, including those later skipped because a card
        // already exists.
        result.put("datasize", assetDatas.size());
        // With no asset rows the method returns at once, so nothing is saved and "successList"
        // stays the empty list put in at the start.
        if (CollectionUtils.isEmpty(assetDatas)) {
            errorMsgList.add(ResManager.loadKDString("选择的核算组织在该会计期间内均无符合的资产清单数据。",
                    "AutoGenerateAssetCardService_0", "taxc-tdm-business", new Object[] {}));
            return result;
        }
        // 查询上一期间的数据
        Date lastPeroids = DateUtils.addMonth(periods, -1);
        // Keys are the asset id followed by the formatted period, which matches the key
        // handlerData builds from lastPeroidsStr.
        Map<String, DynamicObject> assetIdMap = queryLastCardDatas(enableAccountOrgIds, lastPeroids);
        // 查询当前期间内已存在的数据（assetdata+accountingperiod）
        List<String> exsitsCards = queryCurrentPeroidsCards(enableAccountOrgIds, periods);
        // 过滤掉已经存在的卡片
        List<DynamicObject> needHandleDatas = assetDatas.stream()
                .filter(e -> exsitsCards.contains(e.getString("id") + accountingperiod) == false)
                .collect(Collectors.toList());
        // Existence is tested by joining the asset id with the raw accountingperiod argument. A
        // match therefore requires that string to be in the same format DateUtils.format produces
        // for the stored card period.
        if (CollectionUtils.isEmpty(needHandleDatas)) {
            errorMsgList.add(ResManager.loadKDString("选择的核算组织在该会计期间内均已存在对应的卡片数据。",
                    "AutoGenerateAssetCardService_3", "taxc-tdm-business", new Object[] {}));
            // Returns when every asset row is already carded; "successList" is then still the
            // empty list, not the skipped rows.
            return result;
        }
        // 剔除数据中已经存在对应的卡片数据，并以异常数据去展示
        List<DynamicObject> notNeedSaveDatas = assetDatas.stream()
                .filter(e -> exsitsCards.contains(e.getString("id") + accountingperiod) == true)
                .collect(Collectors.toList());
        // 处理字段数据取值，纳税调整字段取上期，然后放入子线程中去异步保存
        handlerData(needHandleDatas, assetIdMap, periods, lastPeroids, enableAccoutOrgMap);
        // The skipped rows are reported after handlerData has been called, so the messages are
        // built while the save task may already be running.
        for (DynamicObject notNeedSaveData : notNeedSaveDatas) {
            String msgerr = String.format(
                    ResManager.loadKDString("同步失败，资产编码%1$s在%2$s会计期间已存在卡片数据。",
                            "AutoGenerateAssetCardService_4", "taxc-tdm-business", new Object[] {}),
                    notNeedSaveData.getString("assetcode"), accountingperiod);
            errorMsgList.add(msgerr);
        }
        result.put("errorMsgList", errorMsgList);
        // "successList" holds asset-list rows, not the new card objects, so ids read from it later
        // are asset-list ids.
        result.put("successList", needHandleDatas);
        return result;
    }

    /**
     * 查询资产清单数据
     * @param accountOrgIds
     * @param periods
     * @return
     */
    private static DynamicObjectCollection queryAssetData(Set<Long> accountOrgIds, Date periods) {
        // Asset-list entity; its "taxorg" field is filtered with accounting org ids, so on these
        // rows it holds the accounting org.
        String entity = "tdm_asset_data";
        String selectField = "id,taxorg,assetcode,assetname,startdate,assetclass,assetstatus,cleaningdate,"
                + "assetsvalue,nodepreciation,rdaddition,storagelocation,assetuse,initval,accamortizationperiods,accresidualvalue,accdepreciationmethod";
        QFilter orgFilter = new QFilter("taxorg", "in", accountOrgIds);
        // Only assets that started on or before the period qualify.
        QFilter accountingperiodFilter = new QFilter("startdate", "<=", periods);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Assets in use or stopped always qualify. Cleaned assets qualify only if the cleaning
        // date is on or after the period, so an asset cleaned during the period still gets a card
        // for it.
        QFilter statusFilter = new QFilter("assetstatus", "in", Arrays.asList("on", "stop"))
                .or(new QFilter("assetstatus", "=", "clean").and(new QFilter("cleaningdate", ">=", periods)));
        // 资产类别不为空
        QFilter assetclassFilter = new QFilter("assetclass", "is not null", null)
                .and(new QFilter("assetclass", "!=", " "));
        // The filters are combined with AND, so a row must pass the org, date, enable, status and
        // class conditions together.
        return QueryServiceHelper.query(entity, selectField,
                new QFilter[] { orgFilter, accountingperiodFilter, enableFilter, statusFilter, assetclassFilter });
    }

    /**
     * 查询当前会计期间内已经存在的卡片
     * @param accountOrgIds
     * @param periods
     * @return
     */
    private static List<String> queryCurrentPeroidsCards(Set<Long> accountOrgIds, Date periods) {
        // Only the asset link and period are read, since they are all the existence key needs.
        String selectField = "assetdata,accountingperiod";
        QFilter accountorgFilter = new QFilter("accountorg", "in", accountOrgIds);
        QFilter preiodFilter = new QFilter("accountingperiod", "=", periods);
        // Only general-depreciation ("ybzj") cards count as existing; cards in other books do not
        // block generation.
        QFilter taxaccountingbookFilter = new QFilter("taxaccountingbook", "=", "ybzj");
        DynamicObjectCollection cardDatas = QueryServiceHelper.query(CARDENTITY, selectField,
                new QFilter[] { accountorgFilter, preiodFilter, taxaccountingbookFilter });
        // Builds keys of the form asset id plus formatted period; generateData compares them by
        // exact string match.
        return cardDatas.stream().map(e -> e.getString("assetdata") + DateUtils.format(e.getDate("accountingperiod")))
                .collect(Collectors.toList());
    }

    /**
     * 查询核算组织对应的默认税务组织
     * @param accountOrgId
     * @return
     */
    private static Long queryDefaultTaxOrgId(long accountOrgId) {
        // The second argument is passed as true to the org-relation helper; its "data" entry is
        // read as a list of maps with "isDefault" and "orgId".
        Map<String, Object> orgRelationAccountToTax = OrgRelationDataServiceHelper
                .getOrgRelationAccountToTax(accountOrgId, true);
        List<HashMap<String, Object>> orglist = (List<HashMap<String, Object>>) orgRelationAccountToTax.get("data");
        if (!CollectionUtils.isEmpty(orglist)) {
            // A relation marked default wins. If none is marked, the first relation in the list is
            // used, so list order decides among several non-default relations.
            Optional<HashMap<String, Object>> first = orglist.stream().filter(o -> (Boolean) o.get("isDefault"))
                    .findFirst();
            if (first.isPresent()) {
                HashMap<String, Object> orgObj = first.get();
                return (Long) orgObj.get("orgId");
            }
            return (Long) orglist.get(0).get("orgId");
        } else {
            // 没有匹配到委托关系， 则判断组织与自己是否存在委托关系，即组织是否为税务组织
            TaxResult<Boolean> taxcMainByOrgIdAndIsTaxpayer = TaxcMainDataServiceHelper
                    .isTaxcMainByOrgIdAndIsTaxpayer(accountOrgId);
            // With no relation at all, the accounting org is returned as its own tax org only when
            // it is a taxpayer main body; otherwise null makes generateData reject the org.
            if (taxcMainByOrgIdAndIsTaxpayer.isSuccess() && taxcMainByOrgIdAndIsTaxpayer.getData()) {
                return accountOrgId;
            }
        }
        return null;
    }

    /**
     * 查询上一期间的一般折旧卡片
     * @param accountOrgIds
     * @param lastPeroids
     * @return
     */
    private static Map<String, DynamicObject> queryLastCardDatas(Set<Long> accountOrgIds, Date lastPeroids) {
        // Reads general-book cards for every given accounting org in the previous period, so
        // handlerData can copy their tax-adjustment values.
        QFilter accountorgFilter = new QFilter("accountorg", "in", accountOrgIds);
        QFilter lastPreiodFilter = new QFilter("accountingperiod", "=", lastPeroids);
        QFilter taxaccountingbookFilter = new QFilter("taxaccountingbook", "=", "ybzj");
        String selectField = "assetdata,accountorg,accountingperiod,taxassetclass,taxbase,taxdepreciation,"
                + "taxamortizationperiods,depreciationadjustmethod,taxdepreciatedperiods, booktaxdifferenttype";
        DynamicObjectCollection lastCardDatas = QueryServiceHelper.query(CARDENTITY, selectField,
                new QFilter[] { accountorgFilter, lastPreiodFilter, taxaccountingbookFilter });
        // If two cards share an asset and period, the merge function keeps the first one the query
        // returned.
        return lastCardDatas.stream().collect(Collectors.toMap(k -> k.getString("assetdata") + DateUtils.format(k.getDate("accountingperiod")), v -> v,(k1,k2)->k1));
    }

    /**
     * 根据税务组织查询其税收制度id或者主要辖区组id
     * @param taxOrgId
     * @param isTaxationsys
     * @return
     */
    private static Long getTaxareIdAndTaxationsysIdByOrgId(long taxOrgId, boolean isTaxationsys) {
        // Loads the full tax org record for the given org each time it is called, so generateData
        // loads it twice per org.
        DynamicObject object = BusinessDataServiceHelper.loadSingle("bastax_taxorg",
                new QFilter[] { new QFilter("org", "=", taxOrgId) });
        // 校验主营辖区
        DynamicObjectCollection entryentity = object.getDynamicObjectCollection("entryentity");
        // Only the first row of the entry table is read; both the taxation system and the tax area
        // come from that row.
        DynamicObject taxationsys = entryentity.get(0).getDynamicObject("entry_taxationsys");
        long taxationsysId = taxationsys.getLong("id");
        // The enable check runs on both paths, but its result is only returned on the
        // taxation-system path; the tax-area path reuses the variable for its own check.
        boolean exists = QueryServiceHelper.exists("bd_taxationsys",
                new QFilter[] { new QFilter("id", "=", taxationsysId), new QFilter("enable", "=", "1") });
        if (isTaxationsys) {
            if (exists) {
                return taxationsysId;
            }
            return null;
        }
        // Only the first tax area in the multi-select field is checked. An empty field returns
        // null, which generateData reports as missing tax area data.
        DynamicObjectCollection taxarea = entryentity.get(0).getDynamicObjectCollection("entry_taxarea");
        if (taxarea.size() > 0) {
            exists = QueryServiceHelper.exists("bastax_taxareagroup", new QFilter[] {
                    new QFilter("id", "=", taxarea.get(0).getLong("fbasedataid_id")), new QFilter("enable", "=", "1") });
            if (exists) {
                return taxarea.get(0).getLong("fbasedataid_id");
            }
        }
        return null;

    }

    /**
     * 处理字段
     * @param assetDatas
     * @param assetIdMap
     * @param periods
     * @param lastPeroids
     * @param enableAccoutOrgMap
     */
    private static void handlerData(List<DynamicObject> assetDatas, Map<String, DynamicObject> assetIdMap, Date periods,
            Date lastPeroids, Map<Long, Object> enableAccoutOrgMap) {
        //需要赋值的字段
        List<String> assignmentFieldList = Arrays.asList("startdate", "assetclass", "assetsvalue", "nodepreciation", "rdaddition", "assetuse",
                "accamortizationperiods", "accresidualvalue", "accdepreciationmethod");
        // All new cards are collected here and saved together by a single task after the loop.
        List<DynamicObject> cardObjList = new ArrayList<>(8);
        String lastPeroidsStr = DateUtils.format(lastPeroids);
        for (DynamicObject assetData : assetDatas) {
            // Key into assetIdMap for this asset's previous-period card: the asset id followed by
            // the formatted previous period.
            String key = assetData.get("id") + lastPeroidsStr;
            DynamicObject cardObj = BusinessDataServiceHelper.newDynamicObject(CARDENTITY);
            // Copies the listed asset-list values onto the card under the same field names; the
            // fields set after this are not taken from the asset row unchanged.
            for (String field : assignmentFieldList) {
                cardObj.set(field, assetData.get(field));
            }
            // The code rule is resolved after the copied fields are set, because getNumber is
            // given the card object and the rule may depend on its values.
            CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(cardObj.getDataEntityType().getName(), cardObj,
                    null);

            String number = CodeRuleServiceHelper.getNumber(codeRule, cardObj);
            // The id is generated here rather than at save time, so it is known before the task
            // runs.
            long maindataid = DBServiceHelper.genLongIds(CARDENTITY, 1)[0];
            cardObj.set("id", maindataid);
            // The card number is the asset code followed directly by the generated number, with no
            // separator added here.
            cardObj.set("number", assetData.getString("assetcode") + number);
            cardObj.set("creator", RequestContext.get().getUserId());
            cardObj.set("createtime", new Date());
            cardObj.set("status", "A");
            cardObj.set("enable", "1");
            cardObj.set("assetstatus", "on");
            cardObj.set("accountingperiod", periods);
            cardObj.set("assetdata", assetData.get("id"));
            cardObj.set("accountorg", assetData.get("taxorg"));
            // The asset row's "taxorg" is an accounting org id, so it always finds an entry
            // because only rows from orgs in enableAccoutOrgMap were queried.
            Map<String, Object> taxorgMap = (Map<String, Object>) enableAccoutOrgMap.get(assetData.getLong("taxorg"));
            cardObj.set("taxorg", taxorgMap.get("taxOrgId"));
            cardObj.set("taxationsys", taxorgMap.get("taxationsysId"));
            cardObj.set("taxarea", taxorgMap.get("taxareId"));
            // 政策确认状态：未识别
            cardObj.set("policyconfirmationstatus", "0");
            // 数据来源
            cardObj.set("datasource", "system");
            // 计税币种
            cardObj.set("currency", 1L);
            // 计税账簿：一般折旧
            cardObj.set("taxaccountingbook", "ybzj");
            // 税收性残值
            cardObj.set("taxresidualvalue", assetData.get("accresidualvalue"));
            // 折旧状态
            cardObj.set("depreciationstatus", "0");
            // 上期的归档卡片，取上期的纳税调整字段
            if (assetIdMap.get(key) != null) {
                // A previous card exists, so its tax asset class, depreciation rate, adjustment
                // method and tax amortization periods carry forward unchanged.
                DynamicObject lastCardObj = assetIdMap.get(key);
                cardObj.set("taxassetclass", lastCardObj.get("taxassetclass"));
                // The type is a string tested for the character "0". If it contains "0", last
                // period's tax base is kept; otherwise the tax base resets to this period's asset
                // value.
                String booktaxdifferenttype = lastCardObj.getString("booktaxdifferenttype");
                //纳税调整类型包含 折旧纳税调整， 则保存为上期数据
                if (booktaxdifferenttype.contains("0")) {
                    cardObj.set("taxbase", lastCardObj.get("taxbase"));
                } else {
                    cardObj.set("taxbase", assetData.get("assetsvalue"));
                }
                // 取上一期的纳税折旧
                cardObj.set("taxdepreciation", lastCardObj.get("taxdepreciation"));
                // 调整方式
                cardObj.set("depreciationadjustmethod", lastCardObj.get("depreciationadjustmethod"));
                // 税收摊销期
                cardObj.set("taxamortizationperiods", lastCardObj.get("taxamortizationperiods"));
                // Depreciated periods grow by one and are capped at the amortization periods. For
                // example, 10 of 36 becomes 11 with 25 left, while 36 of 36 would become 37 and is
                // capped back to 36, leaving 0.
                cardObj.set("taxdepreciatedperiods", lastCardObj.getInt("taxdepreciatedperiods") + 1);
                if (cardObj.getInt("taxdepreciatedperiods") > cardObj.getInt("taxamortizationperiods")) {
                    cardObj.set("taxdepreciatedperiods", cardObj.getInt("taxamortizationperiods"));
                }
                // Remaining periods are always derived from the capped count, so they never go
                // below zero while amortization periods are at least the carried count.
                cardObj.set("taxsurplusdepperiods",
                        cardObj.getInt("taxamortizationperiods") - cardObj.getInt("taxdepreciatedperiods"));
                // 净值取上一期的计税基础减去净残值
                
                cardObj.set("netamount", lastCardObj.getBigDecimal("taxbase")
                        .subtract(assetData.getBigDecimal("accresidualvalue")));
            } else {
                // 上期的卡片数据不存在，累计折旧期间初始值为1
                cardObj.set("taxdepreciatedperiods", 1);
                // With no previous card, the first period counts as depreciated period 1, and both
                // the tax base and the starting net amount come from the asset value. For example,
                // 10000 with residual 500 gives 9500.
                cardObj.set("netamount", assetData.getBigDecimal("assetsvalue")
                        .subtract(assetData.getBigDecimal("accresidualvalue")));
                cardObj.set("taxbase", assetData.get("assetsvalue"));
            }
            // Every asset row adds exactly one card; no row is skipped inside this loop.
            cardObjList.add(cardObj);
        }
        // 交给子线程保存
        ThreadPoolsService.getInstance().submit(new PartitionSaveTask(cardObjList));
    }
    
    /**
     * 一般政策识别
     *
     * @param successPkIds 成功保存或生成的主键id，针对id进行政策识别
     */
    public static Map<String, Object> identifyGeneralPolicy(List<Object> successPkIds) {
        // Loads full card objects for the given ids, in the order BusinessDataServiceHelper.load
        // returns them.
        DynamicObject[] selectCardObjs = BusinessDataServiceHelper.load(successPkIds.toArray(),
                EntityMetadataCache.getDataEntityType(CARDENTITY));
        Map<String, Object> result = new HashMap<>();
        List<String> errorMsgList = new ArrayList<>();
        List<Object> successList = new ArrayList<>();
        // 上一期间的数据
        Map<String, DynamicObject> lastCardMap = queryCardDatas(selectCardObjs, "ybzj", Boolean.TRUE);
        //查询资产税种
        Map<String, Long> taxAssetTypeMap = queryTaxAssetType(selectCardObjs);
        for (DynamicObject object : selectCardObjs) {
            // These reference fields are read without null checks, so each loaded card must have
            // its accounting org, taxation system, tax area and asset data set.
            String accountorg = object.getDynamicObject("accountorg").getString("id");
            String taxationsys = object.getDynamicObject("taxationsys").getString("id");
            String taxarea = object.getDynamicObject("taxarea").getString("id");
            String assetdata = object.getDynamicObject("assetdata").getString("id");
            String assetclass = object.getString("assetclass");
            Date accountingperiod = object.getDate("accountingperiod");
            String lastPeriod = DateUtils.format(DateUtils.addMonth(accountingperiod, -1));
            // Same key shape that queryCardDatas builds: org id, then asset id, then the previous
            // month's formatted date.
            String lastCardKey = accountorg + assetdata + lastPeriod;
            DynamicObject lastCard = lastCardMap.get(lastCardKey);
            String taxAssetTypeKey= taxationsys + taxarea + assetclass;
            // A card with no mapping row gets no tax asset type, so no policy is looked up and it
            // gets the same error as one with no matching policy.
            Long taxAssetTypeId = taxAssetTypeMap.getOrDefault(taxAssetTypeKey, null);
            DynamicObject generatePolicy = null;
            if (taxAssetTypeId != null) {
                //根据折旧政策查询政策
                generatePolicy = queryGeneratePolicyByTaxAssetTypeId(taxAssetTypeId, accountingperiod);
            }
            //表头赋值 & 赋值政策匹配
            if (generatePolicy == null) {
                String msgerr = String.format(
                        ResManager.loadKDString("识别失败，资产编码%1$s未匹配到对应的税务资产类别。",
                                "AutoGenerateAssetCardService_5", "taxc-tdm-business", new Object[] {}),
                        object.getDynamicObject("assetdata").getString("assetcode"));
                errorMsgList.add(msgerr);
            } else {
                // 赋值税务资产
                object.set("taxassetclass", taxAssetTypeId);
                // 赋值纳税折旧率
                object.set("taxdepreciation", generatePolicy.get("depreciation"));
                // 比较筛选后的政策摊销年限取最长的，然后赋值档案的税收折旧摊销期
                int period = generatePolicy.getInt("period");
                int accamortizationperiods = object.getInt("accamortizationperiods");
                if (period > accamortizationperiods) {
                    accamortizationperiods = period;
                }
                // 查询归档卡片的资产政策调整字段
                if (lastCard != null) {
                    // With a previous general card, the adjustment method always carries over; the
                    // amortization periods carry over only when the type contains "1".
                    String booktaxdifferenttype = lastCard.getString("booktaxdifferenttype");
                    // 上期调整政策取上期的
                    object.set("depreciationadjustmethod", lastCard.get("depreciationadjustmethod"));
                    // 当前数据新增时，纳税调整包含：政策纳税调整，表头摊销期用上期的
                    if (booktaxdifferenttype.contains("1")) {
                        // 纳税调整-政策纳税调整，税收折旧摊销期 用上期的摊销期
                        object.set("taxamortizationperiods", lastCard.get("taxamortizationperiods"));
                    }
                    // 否则表头摊销期用当前政策识别的最长摊销期
                    else {
                        object.set("taxamortizationperiods", accamortizationperiods);
                    }
                    // Both branches that found a policy add the card id, so "successList" lists
                    // exactly the cards that matched a policy.
                    successList.add(object.get("id"));
                } else {
                    //新增的不需要纳税调整, 表头摊销期用当前政策识别的最长摊销期， 调整方式用当前政策识别的
                    object.set("depreciationadjustmethod", generatePolicy.get("adjustway"));
                    // A card with no previous-period card gets the policy's adjustment method and
                    // the longer amortization period.
                    object.set("taxamortizationperiods", accamortizationperiods);
                    
                    successList.add(object.get("id"));
                }
            }
        }
        // 交给子线程保存
        ThreadPoolsService.getInstance().submit(new PartitionSaveTask(Arrays.asList(selectCardObjs)));
        result.put("successList", successList);
        result.put("errorMsgList", errorMsgList);
        return result;
    }

    /**
     * 加速折旧政策识别
     *
     * @param successPkIds 成功保存或生成的主键id，针对id进行政策识别
     */
    public static Map<String, Object> identifyAccelerationPolicy(List<Object> successPkIds) {
        DynamicObject[] selectCardObjs = BusinessDataServiceHelper.load(successPkIds.toArray(),
                EntityMetadataCache.getDataEntityType(CARDENTITY));
        Map<String, Object> result = new HashMap<>(8);
        List<String> errorMsgList = new ArrayList<>(8);
        List<Object> successList = new ArrayList<>(8);
        // 上一期间的数据
        Map<String, DynamicObject> lastCardMap = queryCardDatas(selectCardObjs, "jszj", Boolean.TRUE);
        // 判断该卡片在当期是否已存在加速折旧账簿数据，存在则过滤掉
        Map<String, DynamicObject> currentCardMap = queryCardDatas(selectCardObjs, "jszj", Boolean.FALSE);
        for (Map.Entry<String, DynamicObject> entry : currentCardMap.entrySet()) {
            DynamicObject value = entry.getValue();
            // The asset code for the message is read from the card's asset, whatever its number.
            String assetcode = value.getDynamicObject("assetdata").getString("assetcode");
            String msgerr = String.format(ResManager.loadKDString("识别失败，资产编码%1$s在%2$s会计期间已存在加速卡片数据。",
                    "AutoGenerateAssetCardService_6", "taxc-tdm-business", new Object[] {}), assetcode,
                    DateUtils.format(value.getDate("accountingperiod")));
            errorMsgList.add(msgerr);
        }
        // 过滤掉已经存在的数据
        List<DynamicObject> needHandleDatas = Arrays.stream(selectCardObjs)
                .filter(e -> currentCardMap
                        .containsKey(e.getDynamicObject("accountorg").getString("id")
                                + e.getDynamicObject("assetdata").getString("id")
                                + DateUtils.format(e.getDate("accountingperiod"))) == false)
                .collect(Collectors.toList());

        List<DynamicObject> saveDataList = new ArrayList<>();
        //查询政策表
        for (DynamicObject object : needHandleDatas) {
            String accountorg = object.getDynamicObject("accountorg").getString("id");
            String assetdata = object.getDynamicObject("assetdata").getString("id");
            // A card with no tax asset class uses an empty class number, which fails the class
            // test below and, when there is no previous accelerated card, gets the not-matched
            // error.
            String taxassetclassNumber = object.getDynamicObject("taxassetclass") != null
                    ? object.getDynamicObject("taxassetclass").getString("classnumber")
                    : "";
            BigDecimal taxbase = object.getBigDecimal("taxbase");
            Date accountingperiod = object.getDate("accountingperiod");
            int taxamortizationperiods = object.getInt("taxamortizationperiods");
            String lastPeriod = DateUtils.format(DateUtils.addMonth(accountingperiod, -1));
            // An id is generated for every card handled, even those that end up with no new card.
            long maindataid = DBServiceHelper.genLongIds(CARDENTITY, 1)[0];
            String lastCardKey = accountorg + assetdata + lastPeriod;
            DynamicObject lastCard = lastCardMap.get(lastCardKey);
            // 查询上期的归档卡片，上期存在则当期承接
            if (lastCard != null) {
                // The new accelerated card starts as a copy of the general card and then has its
                // id, number, book and depreciation fields overwritten.
                DynamicObject target = BusinessDataServiceHelper.newDynamicObject(CARDENTITY);
                BeanCopyUtils.copyDynamicObject(object, target);
                // The code rule is resolved on the copied object so the number reflects the copied
                // values.
                CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(target.getDataEntityType().getName(), target,
                        null);
                String number = CodeRuleServiceHelper.getNumber(codeRule, target);
                target.set("id", maindataid);
                target.set("number", number);
                target.set("datasource", "system");
                target.set("creator", RequestContext.get().getCurrUserId());
                target.set("createtime", new Date());
                target.set("taxaccountingbook", "jszj");
                target.set("policyconfirmationstatus", "0");
                // Both tax-difference fields are set to a single space, which the asset-list class
                // filter above also treats as a blank value.
                target.set("booktaxdifferent", " ");
                target.set("booktaxdifferenttype", " ");
                target.set("depreciationstatus", "0");
                // The depreciation amounts start at zero on each new card, so the net amount below
                // is just the tax base minus the tax residual value.
                target.set("taxcurrentdepamount", BigDecimal.ZERO);
                target.set("taxthisyeardepamount", BigDecimal.ZERO);
                target.set("taxaccumulateddepamount", BigDecimal.ZERO);
                target.set("quicktaxassetclass", lastCard.get("quicktaxassetclass"));
                // 逻辑与上期的加速卡片保持一致
                target.set("taxdepreciation", lastCard.get("taxdepreciation"));
                target.set("taxamortizationperiods", lastCard.get("taxamortizationperiods"));
                // Same increment-and-cap rule as the general book. For example, 12 of 12 stays at
                // 12 with 0 remaining.
                target.set("taxdepreciatedperiods", lastCard.getInt("taxdepreciatedperiods") + 1);
                if (target.getInt("taxdepreciatedperiods") > target.getInt("taxamortizationperiods")) {
                    target.set("taxdepreciatedperiods", target.getInt("taxamortizationperiods"));
                }
                target.set("taxsurplusdepperiods",
                        target.getInt("taxamortizationperiods") - target.getInt("taxdepreciatedperiods"));
                target.set("depreciationadjustmethod", lastCard.get("depreciationadjustmethod"));
                // For example, a tax base of 80000 with a residual of 4000 and zero accumulated
                // depreciation gives a net amount of 76000.
                target.set("netamount",
                        target.getBigDecimal("taxbase").subtract(target.getBigDecimal("taxaccumulateddepamount"))
                                .subtract(target.getBigDecimal("taxresidualvalue")));
                saveDataList.add(target);
                successList.add(object.get("id"));
            } else {
                // All three must hold for a card to start a new accelerated chain: tax base at
                // most 5000000 (for example, exactly 5000000 passes), more than 12 amortization
                // periods, and a class number in the fixed list.
                if (BigDecimal.valueOf(5000000).compareTo(taxbase) >= 0 && taxamortizationperiods > 12
                        && Arrays
                                .asList("701020102", "701020103", "701020104", "701020105")
                                .contains(taxassetclassNumber)) {
                    // The policy is looked up with a fixed tax asset type id, not with the card's
                    // own class.
                    DynamicObject generatePolicy = queryGeneratePolicyByTaxAssetTypeId(1873325183838727169L, accountingperiod);
                    // 识别出政策，生成卡片数据
                    if (generatePolicy != null) {
                        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(CARDENTITY);
                        BeanCopyUtils.copyDynamicObject(object, target);
                        CodeRuleInfo codeRule = CodeRuleServiceHelper
                                .getCodeRule(target.getDataEntityType().getName(), target, null);
                        String number = CodeRuleServiceHelper.getNumber(codeRule, target);
                        target.set("id", maindataid);
                        target.set("number", number);
                        target.set("datasource", "system");
                        target.set("creator", RequestContext.get().getCurrUserId());
                        target.set("createtime", new Date());
                        target.set("taxaccountingbook", "jszj");
                        target.set("policyconfirmationstatus", "0");
                        target.set("booktaxdifferent", " ");
                        target.set("booktaxdifferenttype", " ");
                        target.set("depreciationstatus", "0");
                        target.set("taxcurrentdepamount", BigDecimal.ZERO);
                        target.set("taxthisyeardepamount", BigDecimal.ZERO);
                        target.set("taxaccumulateddepamount", BigDecimal.ZERO);
                        // A new chain starts at depreciated period 1, so the remaining periods
                        // equal the policy period minus one; for example, 36 gives 35.
                        target.set("taxdepreciatedperiods", 1);
                        // 纳税折旧字段自动生成与折旧政策表一一对应
                        target.set("quicktaxassetclass", 1873325183838727169L);
                        target.set("taxdepreciation", generatePolicy.get("depreciation"));
                        target.set("taxamortizationperiods", generatePolicy.get("period"));
                        target.set("taxsurplusdepperiods",
                                target.getInt("taxamortizationperiods") - target.getInt("taxdepreciatedperiods"));
                        target.set("netamount",
                                target.getBigDecimal("taxbase").subtract(target.getBigDecimal("taxaccumulateddepamount"))
                                        .subtract(target.getBigDecimal("taxresidualvalue")));
                        target.set("depreciationadjustmethod", generatePolicy.get("adjustway"));
                        saveDataList.add(target);
                        successList.add(object.get("id"));
                    }
                } else {
                    // Only cards that fail the threshold or class test get this message; a card
                    // that passes them but finds no policy gets none.
                    String msgerr = String.format(ResManager.loadKDString("识别失败，资产编码%1$s未匹配到对应的加速折旧类别。",
                            "AutoGenerateAssetCardService_7", "taxc-tdm-business", new Object[] {}),
                            object.getDynamicObject("assetdata").getString("assetcode"));
                    errorMsgList.add(msgerr);
                }
            }

        }
        // 交给子线程保存
        ThreadPoolsService.getInstance().submit(new PartitionSaveTask(saveDataList));
        result.put("errorMsgList", errorMsgList);
        result.put("successList", successList);
        return result;
    }

    /**
     * 查询折旧政策信息
     * 
     * @param taxAssetTypeId
     * @param accountingperiod
     * @return
     */
    private static DynamicObject queryGeneratePolicyByTaxAssetTypeId(Long taxAssetTypeId, Date accountingperiod) {
        // 政策状态启用，会计期间需要在政策执行期间内，政策分录对应当前税务资产类别
        QFilter calssFilter = new QFilter("entryentity.id", "=", taxAssetTypeId);
        // A policy matches only when it is enabled, has an entry row for the tax asset type, and
        // the period falls inside that row's date range, where an empty end date means no end.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 开始日期 <= 会计期间，且结束日期 >= 会计期间或结束日期为空
        QFilter dateFilter = new QFilter("entryentity.startdate", "<=", accountingperiod)
                .and(new QFilter("entryentity.enddate", ">=", accountingperiod)
                        .or(new QFilter("entryentity.enddate", "is null", null)));
        String field = "entryentity.depreciation as depreciation,entryentity.period as period,entryentity.adjustway as adjustway";
        // queryOne yields a single row, or null when nothing matches; callers treat null as no
        // policy.
        return QueryServiceHelper.queryOne("tpo_yb_depreciation", field,
                new QFilter[] { calssFilter, enableFilter, dateFilter });
    }

    /**
     * 根据三个维度查询税收资产
     * 
     * @param selectCardObjs
     * @return
     */
    private static Map<String, Long> queryTaxAssetType(DynamicObject[] selectCardObjs) {
        // The three id lists are filtered separately, so a mapping row only needs each of its
        // values to appear on some card; the exact combination is matched later by key.
        List<Long> taxationsysList = Arrays.stream(selectCardObjs)
                .map(e -> e.getDynamicObject("taxationsys").getLong("id")).collect(Collectors.toList());
        List<Long> taxareaList = Arrays.stream(selectCardObjs)
                .map(e -> e.getDynamicObject("taxarea").getLong("id")).collect(Collectors.toList());
        List<String> assetclassList = Arrays.stream(selectCardObjs).map(e -> e.getString("assetclass"))
                .collect(Collectors.toList());
        QFilter taxationsysFilter = new QFilter("taxationsys", "in", taxationsysList);
        QFilter taxareaFilter = new QFilter("taxarea", "in", taxareaList);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter accountassettypeFilter = new QFilter("entryentity.accountassettype", "in", assetclassList);
        String field = "taxationsys,taxarea,entryentity.accountassettype as accountassettype,entryentity.taxassettype as taxassettype";
        DynamicObjectCollection tdmAssetMapping = QueryServiceHelper.query("tdm_asset_mapping", field, new QFilter[] {
                taxationsysFilter, taxareaFilter, accountassettypeFilter, enableFilter });
        // For duplicate keys the first row's tax asset type is kept.
        return tdmAssetMapping.stream().collect(Collectors.toMap(k->k.getString("taxationsys") + k.getString("taxarea") + k.getString("accountassettype"), v->v.getLong("taxassettype"),(k1,k2)->k1));
    }

    /**
     * Loads cards in one book for the cards' accounting orgs and assets, in either the previous or
     * the current period, keyed by org id, asset id and formatted period.
     */
    private static Map<String, DynamicObject> queryCardDatas(DynamicObject[] selectCardObjs, String taxaccountingbook,
            Boolean isLastPeriod) {
        List<Long> orgidList = Arrays.stream(selectCardObjs)
                .map(e -> e.getDynamicObject("accountorg").getLong("id")).collect(Collectors.toList());
        List<Date> periodsList;
        // In previous-period mode each card's period is shifted back one month; in current-period
        // mode it is used as is.
        if (isLastPeriod) {
            periodsList = Arrays.stream(selectCardObjs)
                    .map(e -> DateUtils.addMonth(e.getDate("accountingperiod"), -1)).collect(Collectors.toList());
        } else {
            periodsList = Arrays.stream(selectCardObjs).map(e -> e.getDate("accountingperiod"))
                    .collect(Collectors.toList());
        }
        List<Long> assetIdList = Arrays.stream(selectCardObjs)
                .map(e -> e.getDynamicObject("assetdata").getLong("id")).collect(Collectors.toList());
        QFilter taxaccountingbookFilter = new QFilter("taxaccountingbook", "=", taxaccountingbook);
        QFilter orgFilter = new QFilter("accountorg", "in", orgidList);
        QFilter assetFilter = new QFilter("assetdata", "in", assetIdList);
        // As with the other lists, the period values are matched on their own, so loaded cards are
        // only reached through an exact key built by the caller.
        QFilter periodsFilter = new QFilter("accountingperiod", "in", periodsList);
        String field = "number,accountorg,assetdata,accountingperiod,taxbase,taxamortizationperiods,"
                + "depreciationadjustmethod,booktaxdifferenttype,quicktaxassetclass,taxdepreciatedperiods,taxdepreciation";
        DynamicObject[] cards = BusinessDataServiceHelper.load(CARDENTITY, field, new QFilter[] { taxaccountingbookFilter, orgFilter,
                assetFilter, periodsFilter });
        // No merge function is given, so two cards in the same book with the same org, asset and
        // period make toMap throw IllegalStateException.
        return Arrays.stream(cards)
                .collect(Collectors.toMap(k -> k.getDynamicObject("accountorg").getString("id")
                        + k.getDynamicObject("assetdata").getString("id")+ DateUtils.format(k.getDate("accountingperiod")), v -> v));
    }

    /**
     * 生成结果
     *
     * @param validateMap
     * @return
     */
    public static OperationResult getOperationResult(Map<String, Object> validateMap) {
        // Expects the map produced by generateData. Each success entry's "id" is taken, which for
        // generateData's list is the asset-list row id.
        List<DynamicObject> successList = (List) validateMap.get("successList");
        List<Object> successPkIds = successList.stream().map(e -> e.get("id")).collect(Collectors.toList());
        List<String> errorMsgList = (List<String>) validateMap.get("errorMsgList");
        // Unboxes "datasize" as an int, so the map must contain it; generateData always sets it
        // before returning.
        int datasize = (int) validateMap.get("datasize");
        String successMsg = ResManager.loadKDString("自动生成数据成功。", "AutoGenerateTask_1", "taxc-tdm-business", new Object[] {});
        String operateName = ResManager.loadKDString("数据生成", "AutoGenerateTask_2", "taxc-tdm-business", new Object[] {});
        // Builds the result from the error messages, the success text, the total count and the
        // success ids.
        return OperationResultHelper.getFatalErrorOperateResult(operateName, errorMsgList, successMsg, datasize,
                successPkIds);
    }

    /**
     * 一般政策识别结果
     **/
    public static OperationResult getGeneralOperationResult(int size, Map<String, Object> validateMap) {
        // Expects the map from identifyGeneralPolicy; its "successList" already holds card ids, so
        // no mapping is needed.
        List<String> errorMsgList = (List<String>) validateMap.get("errorMsgList");
        List<Object> successList = (List) validateMap.get("successList");
        String successMsg = ResManager.loadKDString("一般政策识别成功。", "AutoGenerateTask_3", "taxc-tdm-business", new Object[] {});
        String operateName = ResManager.loadKDString("一般政策识别", "AutoGenerateTask_4", "taxc-tdm-business",
                new Object[] {});
        // The total count comes from the caller's size argument rather than from the map.
        return OperationResultHelper.getFatalErrorOperateResult(operateName, errorMsgList, successMsg, size,
                successList);
    }

    /**
     * 加速折旧政策识别结果
     **/
    public static OperationResult getAccelerationOperationResult(int size, Map<String, Object> validateMap) {
        // Expects the map from identifyAccelerationPolicy, whose success ids are those of the
        // general cards that produced an accelerated card.
        List<String> errorMsgList = (List<String>) validateMap.get("errorMsgList");
        List<Object> successList = (List) validateMap.get("successList");
        String successMsg = ResManager.loadKDString("加速折旧政策识别成功。", "AutoGenerateTask_5", "taxc-tdm-business",
                new Object[] {});
        String operateName = ResManager.loadKDString("加速折旧政策识别", "AutoGenerateTask_6", "taxc-tdm-business",
                new Object[] {});
        // As in the general case, the total count comes from the caller's size argument, so errors
        // plus successes need not add up to it.
        return OperationResultHelper.getFatalErrorOperateResult(operateName, errorMsgList, successMsg, size,
                successList);
    }

}

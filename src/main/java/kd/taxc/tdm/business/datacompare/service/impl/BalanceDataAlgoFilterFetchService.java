/*
 * Supplies the source and destination data for the account balance comparison. initData must run
 * first: it loads the period and the finance and tax account data into the context, and getSrcData
 * and getDestData read them from there. getSrcData queries ledger balances through
 * BalanceServiceHelper, turns account ids into account numbers and sums beginlocal per account
 * number and direction. getDestData reads tdm_balance_new rows for the organization, year and
 * period, then keeps the context's book type and the finance cloud source. When root accounts were
 * chosen, it also narrows the rows to the tax account numbers. The column aliases on both sides
 * are the names the calculate service joins and selects on.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.context.BalanceCompareContext;
import kd.taxc.tdm.business.datacompare.model.BalanceQueryParam;
import kd.taxc.tdm.business.datacompare.model.FiAccountDTO;
import kd.taxc.tdm.business.datacompare.model.TaxAccountDTO;
import kd.taxc.tdm.business.datacompare.service.IDataFetchService;
import kd.taxc.tdm.business.datacompare.util.BalanceServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 科目余额表数据校验数据获取服务
 */
public class BalanceDataAlgoFilterFetchService implements IDataFetchService<BalanceCompareContext> {
    /**
     * beginlocal is the only selected field left out of the group-by list below.
     */
    private static String[] SRC_SELECT_FIELDS = {"org", "booktype", "accounttable", "account", "dc", "currency", "measureunit", "beginlocal"};
    private static String[] SRC_GROUPBY_FIELDS = {"account", "org", "booktype", "accounttable", "currency", "measureunit", "dc"};
    /**
     * billno is aliased to accountnumber_dest and openingbalancetype to dc_dest; the full join and
     * the select list in the calculate service depend on these names.
     */
    private static String DEST_SELECT_FIELDS = "billno accountnumber_dest,openingbalancetype dc_dest,openinglocalcurrency,accountbookstype,sourcesys";



    @Override
    public void initData(BalanceCompareContext context) {
        // The period is kept in the context because getDestData needs its year and number. Its
        // enddate bounds the finance account lookup.
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(context.getPeriodId(), "bd_period");
        FiAccountDTO fiAccountDto = DataCompareBizBusiness.getFiAccountData(context.getOrgId(), context.getAccountTableId(), period.getDate("enddate"), context.getRootAccountNumbers());
        TaxAccountDTO taxAccountDto = DataCompareBizBusiness.getTaxAccountData(context.getOrgId(), context.getRootAccountNumbers());
        // 合并财务云与税务两部分的根科目编码
        Set set = new HashSet<>(50);
        // The HashSet drops root numbers that appear in both lists. The order of the resulting
        // list is not fixed.
        set.addAll(fiAccountDto.getRootAccountNumbers());
        set.addAll(taxAccountDto.getRootAccountNumbers());
        context.setAllRootAccountNumbers(new ArrayList<>(set));
        context.setFiAccountDto(fiAccountDto);
        context.setTaxAccountDto(taxAccountDto);
        context.setPeriod(period);
    }

    @Override
    public DataSet getSrcData(BalanceCompareContext context) {
        List<Map<String, Object>> list;
        BalanceQueryParam queryParam = new BalanceQueryParam();
        queryParam.setOrgId(context.getOrgId());
        queryParam.setBookTypeId(context.getBookTypeId());
        queryParam.setAccountTableId(context.getAccountTableId());
        queryParam.setPeriodId(context.getPeriodId());
        for (int i = 0, size = SRC_SELECT_FIELDS.length; i < size; i++) {
            queryParam.addSelector(SRC_SELECT_FIELDS[i]);
        }
        for (int i = 0, size = SRC_GROUPBY_FIELDS.length; i < size; i++) {
            queryParam.addGroupBy(SRC_GROUPBY_FIELDS[i]);
        }
        // With no finance accounts, no query is made. An empty dataset with the same three columns
        // is returned, so the later join still finds its fields.
        if (context.getFiAccountDto().getAccountIds().size() == 0) {
            RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"accountnumber_src", "dc_src", "beginlocal"}, new DataType[]{DataType.StringType, DataType.StringType, DataType.BigDecimalType});
            CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList(0));
            return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
        }
        // Every finance account id is added to the query with a null second argument before the
        // balances are fetched.
        context.getFiAccountDto().getAccountIds().forEach(accountId -> queryParam.setAccountAssgrp(accountId, null));
        list = BalanceServiceHelper.getBalance(queryParam);
        List<Object[]> colls = list.stream().map(v -> {
            Object[] objects = new Object[3];
            // Ids missing from the map fall back to the id's text, so account id 123 with no
            // loaded object becomes "123".
            DynamicObject account = context.getFiAccountDto().getAccountIdMap().get(v.get("account"));
            objects[0] = account != null ? account.getString("number") : String.valueOf(v.get("account"));
            objects[1] = v.get("dc");
            objects[2] = v.get("beginlocal");
            return objects;
        }).collect(Collectors.toList());
        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"accountnumber_src", "dc_src", "beginlocal"}, new DataType[]{DataType.StringType, DataType.StringType, DataType.BigDecimalType});
        CollectionInput inputs = new CollectionInput(rowMeta, colls);
        DataSet dataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
        // Rows with the same account number and direction collapse into one. For example,
        // beginlocal values of 100 and 50 for account 1001 give a single row of 150.
        dataSet = dataSet.groupBy( new String[] { "accountnumber_src", "dc_src" } ).sum(  "beginlocal"   ,  "beginlocal" ) .finish();
        return dataSet;
    }

    @Override
    public DataSet getDestData(BalanceCompareContext context) {
        String ID = "tdm_balance_new";
        // The localized source system text is matched against sourcesys, so only rows from that
        // source reach the comparison.
        String sourcesys = ResManager.loadKDString("财务云","VoucherDataFetchService_0",  "taxc-tdm-business", new Object[0]);
        String accountBooksTypeName = context.getBookTypeName();
        DynamicObject period = context.getPeriod();
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        String accountYear = String.valueOf(periodYear);
        // Pads single-digit periods to two characters: period 3 becomes "03", and period 12 stays
        // "12".
        String accountperiod = periodNumber < 10 ? "0" + periodNumber : String.valueOf(periodNumber);
        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountYearFilter = new QFilter("accountyear", "=", accountYear);
        QFilter accountPeriodFilter = new QFilter("accountperiod", "=", accountperiod);
        QFilter[] filters = {orgFilter, accountYearFilter, accountPeriodFilter};
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), ID, DEST_SELECT_FIELDS, filters, null);
        QFilter accountBookTypeFilter = new QFilter("accountbookstype", "=", accountBooksTypeName);
        QFilter defaultFilter = new QFilter("sourcesys", "=", sourcesys);
        // Book type and source are filtered in memory on the queried dataset. The book type is
        // matched by name, not by id.
        dataSet = dataSet.filter(accountBookTypeFilter.and(defaultFilter).toString());
        // The account narrowing only applies when the user chose root accounts; otherwise every
        // row for the period stays.
        if (CollectionUtils.isNotEmpty(context.getRootAccountNumbers())) {
            if (CollectionUtils.isEmpty(context.getTaxAccountDto().getAccountNumbers())) {
                // The condition 1 != 1 is never true, so the destination becomes empty when root
                // accounts were chosen but no tax account numbers were found.
                QFilter accountFilter = new QFilter("1", "!=", 1);
                dataSet = dataSet.filter(accountFilter.toString());
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("var", context.getTaxAccountDto().getAccountNumbers());
                // The list of tax account numbers is bound to the parameter var for the in
                // condition.
                dataSet = dataSet.filter("accountnumber_dest in var", params);
            }
        }
        return dataSet;
    }

}

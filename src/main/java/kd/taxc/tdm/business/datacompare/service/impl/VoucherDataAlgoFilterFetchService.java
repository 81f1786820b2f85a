/*
 * Fetches both sides of a voucher comparison for one org, book type and period. initData stores
 * the period and the financial and tax account data on the context. getSrcData reads
 * general-ledger voucher entries, and getDestData reads recorded tax vouchers. Both query methods
 * read the period and account DTOs that initData stores, so initData must run first. The column
 * aliases end in _src or _dest, so the two DataSets can be joined without clashing names.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.context.VoucherCompareContext;
import kd.taxc.tdm.business.datacompare.model.FiAccountDTO;
import kd.taxc.tdm.business.datacompare.model.TaxAccountDTO;
import kd.taxc.tdm.business.datacompare.service.IDataFetchService;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 获取凭证数据
 *
 */
public class VoucherDataAlgoFilterFetchService implements IDataFetchService<VoucherCompareContext> {

    /**
     * Source gives one row per voucher entry, keyed by entry id. The entry sequence is
     * concatenated with an empty string so the row number comes out as text. Local debit and
     * credit amounts are aliased to debitbegin and creditbegin so they pair with the destination
     * amounts.
     */
    private static String SRC_SELECT_FIELDS = "entries.id id_src," +
            "billno vouchercode_src," +
            "concat(entries.seq,'') voucherrow_src," +
            "entries.account.id accountid_src," +
            "entries.account.number accountnumber_src," +
            "entries.debitlocal debitbegin_src," +
            "entries.creditlocal creditbegin_src";
    /**
     * On the destination side, billno is read as the account number. accountbookstype and
     * sourcesys are selected so that getDestData can filter on them in memory.
     */
    private static String DEST_SELECT_FIELDS = "id id_dest," +
            "vouchercode vouchercode_dest," +
            "voucherrow voucherrow_dest," +
            "billno accountnumber_dest," +
            "debitlocalcurrency debitbegin_dest," +
            "creditlocalcurrency creditbegin_dest," +
            "accountbookstype," +
            "sourcesys";

    @Override
    public void initData(VoucherCompareContext context) {
        //期间
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(context.getPeriodId(), "bd_period");
        //本期涉税科目、财务科目
        FiAccountDTO fiAccountDto = DataCompareBizBusiness.getFiAccountData(context.getOrgId(), context.getAccountTableId(), period.getDate("enddate"), context.getRootAccountNumbers());
        // Both account lookups use the same requested root account numbers, but each may return
        // its own set of roots.
        TaxAccountDTO taxAccountDto = DataCompareBizBusiness.getTaxAccountData(context.getOrgId(), context.getRootAccountNumbers());
        // The set merges the roots found on both sides, dropping duplicates before they are stored
        // on the context.
        Set set = new HashSet<String>(50);
        set.addAll(fiAccountDto.getRootAccountNumbers());
        set.addAll(taxAccountDto.getRootAccountNumbers());

        context.setAllRootAccountNumbers(new ArrayList<>(set));
        context.setFiAccountDto(fiAccountDto);
        context.setTaxAccountDto(taxAccountDto);
        context.setPeriod(period);
    }

    @Override
    public DataSet getSrcData(VoucherCompareContext context) {
        // 获取有效调整期间ID
        Date enddate = context.getPeriod().getDate("enddate");
        // Adjustment periods are looked up by the end date of the compared period.
        DynamicObjectCollection periodColl = DataCompareDataBusiness.getPeriodAdjustByDate(enddate);
        List<Long> periodIds = periodColl.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        //获取财务凭证数据
        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountBookTypeFilter = new QFilter("booktype.id", "=", context.getBookTypeId());
        QFilter periodFilter = null;
        if (CollectionUtils.isNotEmpty(periodIds)) {
            // When adjustment periods exist, the compared period is added to their ids, so entries
            // from both are fetched. When none exist, only the compared period is used.
            periodIds.add(context.getPeriodId());
            periodFilter = new QFilter("period.id", "in", periodIds);
        } else {
            periodFilter = new QFilter("period.id", "=", context.getPeriodId());
        }

        QFilter[] filters = new QFilter[]{orgFilter, periodFilter, accountBookTypeFilter};
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher", SRC_SELECT_FIELDS,
                filters, null);
        //根科目过滤
        if (CollectionUtils.isNotEmpty(context.getRootAccountNumbers())) {
            if (CollectionUtils.isEmpty(context.getFiAccountDto().getAccountIds())) {
                QFilter accountFilter = new QFilter("1", "!=", 1);
                dataSet = dataSet.filter(accountFilter.toString());
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("var", context.getFiAccountDto().getAccountIds());
                // The id list is bound to the named parameter var used in the filter expression.
                dataSet = dataSet.filter("accountid_src in var", params);
            }
        }
        return dataSet;
    }

    @Override
    public DataSet getDestData(VoucherCompareContext context) {
        DynamicObject accountbooksType = BusinessDataServiceHelper.loadSingleFromCache(context.getBookTypeId(), "bd_accountbookstype");
        // The destination stores the book type as a name, so it is matched by name rather than by
        // id.
        String accountBooksTypeName = accountbooksType.getString("name");
        DynamicObject period = context.getPeriod();
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        // 核算年度
        String accountYear = String.valueOf(periodYear);
        // 核算期间
        String accountperiod = periodNumber < 10 ? "0" + periodNumber : String.valueOf(periodNumber);

        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountYearFilter = new QFilter("accountyear", "=", accountYear);
        QFilter accountPeriodFilter = new QFilter("accountperiod", "=", accountperiod);
        QFilter[] filters = new QFilter[]{orgFilter, accountYearFilter, accountPeriodFilter};

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "tdm_recording_voucher_new", DEST_SELECT_FIELDS,
                filters, null);
        QFilter accountBookTypeFilter = new QFilter("accountbookstype", "=", accountBooksTypeName);
        // The source system must equal the text that ResManager returns for this resource key, so
        // the match follows the loaded text rather than a fixed literal.
        QFilter defaultFilter = new QFilter("sourcesys", "=", ResManager.loadKDString("财务云", "VoucherDataFetchService_0", "taxc-tdm-business", new Object[0]));
        dataSet = dataSet.filter(accountBookTypeFilter.and(defaultFilter).toString());
        if (CollectionUtils.isNotEmpty(context.getRootAccountNumbers())) {
            // Same rule as the source side: a root-account request with no matching tax accounts
            // yields an empty DataSet.
            if (CollectionUtils.isEmpty(context.getTaxAccountDto().getAccountNumbers())) {
                QFilter accountFilter = new QFilter("1", "!=", 1);
                dataSet = dataSet.filter(accountFilter.toString());
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("var", context.getTaxAccountDto().getAccountNumbers());
                dataSet = dataSet.filter("accountnumber_dest in var", params);
            }
        }
        return dataSet;
    }

}

/*
 * Loads a period and the account data from both sides, then builds the two voucher-line queries
 * that are to be compared: general-ledger voucher entries as the source and recorded tax vouchers
 * as the destination. initData must run first, because getSrcData and getDestData read the period
 * and the two account DTOs that it stores on the shared context. Both queries alias their columns
 * to the same base names with _src or _dest suffixes, so rows from the two sides line up under
 * matching names.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
import java.util.Date;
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
 * @Description 凭证数据获取服务
 */
public class VoucherDataFetchService implements IDataFetchService<VoucherCompareContext> {

    /**
     * Each source column is aliased with a _src suffix. The entry sequence is concatenated with an
     * empty string so that the row number comes back as text, like the destination's voucherrow.
     */
    private static String SRC_SELECT_FIELDS = "entries.id id_src,billno vouchercode_src,concat(entries.seq,'') voucherrow_src,entries.account.number accountnumber_src,entries.debitlocal debitbegin_src,entries.creditlocal creditbegin_src";
    /**
     * Destination columns mirror the source aliases with a _dest suffix. Here billno is read as
     * the account number, and getDestData filters billNo against the tax account numbers.
     */
    private static String DEST_SELECT_FIELDS = "id id_dest,vouchercode vouchercode_dest,voucherrow voucherrow_dest,billno accountnumber_dest,debitlocalcurrency debitbegin_dest,creditlocalcurrency creditbegin_dest";

    @Override
    public void initData(VoucherCompareContext context) {
        // The cached period's end date drives both the finance-side account lookup and the
        // adjustment-period search in getSrcData.
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(context.getPeriodId(), "bd_period");
        // 财务云科目数据
        FiAccountDTO fiAccountDto = DataCompareBizBusiness.getFiAccountData(context.getOrgId(), context.getAccountTableId(), period.getDate("enddate"), context.getRootAccountNumbers());
        // 税务科目数据
        TaxAccountDTO taxAccountDto = DataCompareBizBusiness.getTaxAccountData(context.getOrgId(), context.getRootAccountNumbers());
        // 整合两边的顶级科目，用于存储汇总数据的
        Set<String> set = new HashSet<>(50);
        // The HashSet removes root numbers that appear on both sides, so each root appears only
        // once; the resulting list has no guaranteed order.
        set.addAll(fiAccountDto.getRootAccountNumbers());
        set.addAll(taxAccountDto.getRootAccountNumbers());
        context.setAllRootAccountNumbers(new ArrayList<>(set));
        context.setFiAccountDto(fiAccountDto);
        context.setTaxAccountDto(taxAccountDto);
        context.setPeriod(period);
    }

    @Override
    public DataSet getSrcData(VoucherCompareContext context) {
        Date enddate = context.getPeriod().getDate("enddate");
        // 根据期间结束日期获取调整期间，存在时连同当前期间一起查询
        DynamicObjectCollection periodColl = DataCompareDataBusiness.getPeriodAdjustByDate(enddate);
        // The adjustment periods returned for the end date are collected as ids, so their vouchers
        // can be read together with the current period.
        List<Long> periodIds = periodColl.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountBookTypeFilter = new QFilter("booktype.id", "=", context.getBookTypeId());
        QFilter periodFilter = null;
        // The current period id is added only when adjustment periods exist. Otherwise a plain
        // equality filter on the current period is used.
        if (CollectionUtils.isNotEmpty(periodIds)) {
            periodIds.add(context.getPeriodId());
            periodFilter = new QFilter("period.id", "in", periodIds);
        } else {
            periodFilter = new QFilter("period.id", "=", context.getPeriodId());
        }
        QFilter accountNumberFilter = null;
        // When no finance account ids exist, "1 != 1" matches nothing, so the query returns an
        // empty set instead of being given an empty IN list.
        if (CollectionUtils.isEmpty(context.getFiAccountDto().getAccountIds())) {
            accountNumberFilter = new QFilter("1", "!=", 1);
        } else {
            accountNumberFilter = new QFilter("entries.account.id", "in", context.getFiAccountDto().getAccountIds());
        }
        // All four filters are combined, and the rows are ordered by voucher number.
        QFilter[] filters = new QFilter[]{orgFilter, accountBookTypeFilter, periodFilter, accountNumberFilter};
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher", SRC_SELECT_FIELDS,
                filters, "billno");
    }

    @Override
    public DataSet getDestData(VoucherCompareContext context) {
        // 账簿类型
        DynamicObject accountbooksType = BusinessDataServiceHelper.loadSingleFromCache(context.getBookTypeId(), "bd_accountbookstype");
        // The destination stores the book type by its name, so the name is loaded from the cached
        // book type rather than using the id.
        String accountBooksTypeName = accountbooksType.getString("name");

        // 会计期间
        DynamicObject period = context.getPeriod();
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        String accountYear = String.valueOf(periodYear);
        // The period number is padded to two digits to match the stored text form. For example, 3
        // becomes "03", while 12 stays "12".
        String accountperiod = periodNumber < 10 ? "0" + periodNumber : String.valueOf(periodNumber);

        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountBookTypeFilter = new QFilter("accountbookstype", "=", accountBooksTypeName);
        QFilter accountYearFilter = new QFilter("accountyear", "=", accountYear);
        QFilter accountPeriodFilter = new QFilter("accountperiod", "=", accountperiod);
        // Only records whose source system equals this localized label are read.
        QFilter defaultFilter = new QFilter("sourcesys", "=", ResManager.loadKDString("财务云", "VoucherDataFetchService_0", "taxc-tdm-business",
                new Object[0]));
        QFilter billNoFilter = null;
        // This uses the same always-false guard as the source side, applied when no tax account
        // numbers exist.
        if (CollectionUtils.isEmpty(context.getTaxAccountDto().getAccountNumbers())) {
            billNoFilter = new QFilter("1", "!=", 1);
        } else {
            billNoFilter = new QFilter("billNo", "in", context.getTaxAccountDto().getAccountNumbers());
        }
        QFilter[] filters = new QFilter[]{orgFilter, accountBookTypeFilter, accountYearFilter, accountPeriodFilter, billNoFilter, defaultFilter};
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "tdm_recording_voucher_new", DEST_SELECT_FIELDS,
                filters, "billno");
    }

}

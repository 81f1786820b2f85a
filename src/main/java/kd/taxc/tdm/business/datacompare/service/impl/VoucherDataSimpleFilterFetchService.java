/*
 * Fetches the same source voucher entries and destination tax voucher records as the fuller fetch
 * service, but filters them only by organization and period. initData loads the period and the
 * account data from both sides onto the context, and both queries read the period from there, so
 * initData must run first. Neither query here restricts by book type or account, and the results
 * come back unsorted.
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
 * @Description 凭证数据获取服务（仅按组织、期间过滤）
 */
public class VoucherDataSimpleFilterFetchService implements IDataFetchService<VoucherCompareContext> {

    /**
     * These aliases match the other fetch service, so the same result handling can consume either
     * data set.
     */
    private static String SRC_SELECT_FIELDS = "entries.id id_src,billno vouchercode_src,concat(entries.seq,'') voucherrow_src,entries.account.number accountnumber_src,entries.debitlocal debitbegin_src,entries.creditlocal creditbegin_src";
    private static String DEST_SELECT_FIELDS = "id id_dest,vouchercode vouchercode_dest,voucherrow voucherrow_dest,billno accountnumber_dest,debitlocalcurrency debitbegin_dest,creditlocalcurrency creditbegin_dest";

    @Override
    public void initData(VoucherCompareContext context) {
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(context.getPeriodId(), "bd_period");
        // 财务云科目数据
        FiAccountDTO fiAccountDto = DataCompareBizBusiness.getFiAccountData(context.getOrgId(), context.getAccountTableId(), period.getDate("enddate"), context.getRootAccountNumbers());
        // 税务科目数据
        TaxAccountDTO taxAccountDto = DataCompareBizBusiness.getTaxAccountData(context.getOrgId(), context.getRootAccountNumbers());
        // 整合两边的顶级科目，用于存储汇总数据的
        Set<String> set = new HashSet<>(50);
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
        List<Long> periodIds = periodColl.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter periodFilter = null;
        // As in the fuller service, adjustment periods for the end date are queried together with
        // the current period; otherwise only the current period is used.
        if (CollectionUtils.isNotEmpty(periodIds)) {
            periodIds.add(context.getPeriodId());
            periodFilter = new QFilter("period.id", "in", periodIds);
        } else {
            periodFilter = new QFilter("period.id", "=", context.getPeriodId());
        }
        // Organization and period are joined into a single filter, with no book type or account
        // restriction.
        QFilter filters = orgFilter.and(periodFilter);

        // A null order argument leaves the rows unsorted.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher", SRC_SELECT_FIELDS,
                new QFilter[]{filters}, null);
    }

    @Override
    public DataSet getDestData(VoucherCompareContext context) {
        // 会计期间
        DynamicObject period = context.getPeriod();
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        String accountYear = String.valueOf(periodYear);
        // The period is padded to two digits. For example, period 7 becomes "07" to match the
        // stored text.
        String accountperiod = periodNumber < 10 ? "0" + periodNumber : String.valueOf(periodNumber);

        QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
        QFilter accountYearFilter = new QFilter("accountyear", "=", accountYear);
        QFilter accountPeriodFilter = new QFilter("accountperiod", "=", accountperiod);

        // Only organization, year and period are matched, so records from every book type and
        // source system are included.
        QFilter filters = orgFilter.and(accountYearFilter).and(accountPeriodFilter);
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "tdm_recording_voucher_new", DEST_SELECT_FIELDS,
                new QFilter[]{filters}, null);
    }

}

/*
 * Builds the two data sets for an opening-balance comparison: the source side from the ledger
 * balance query and the destination side from tdm_balance_new records. initData has to run first,
 * because it puts the period, the ledger and tax account DTOs and the merged root account list
 * into the context, and getSrcData and getDestData read them from there. Source rows are cut down
 * to account number, direction and opening amount, then summed per account and direction.
 * Destination rows come straight from a filtered query, with columns renamed to sit beside the
 * source columns.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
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

public class BalanceDataFetchService implements IDataFetchService<BalanceCompareContext> {
	/** 余额表查询字段 */
	private static String[] SRC_SELECT_FIELDS = new String[] { "org", "booktype", "accounttable", "account", "dc",
			"currency", "measureunit", "beginlocal" };
	/** 余额表分组字段 */
	private static String[] SRC_GROUPBY_FIELDS = new String[] { "account", "org", "booktype", "accounttable",
			"currency", "measureunit", "dc" };
	/** 总账查询字段 */
	private static String DEST_SELECT_FIELDS = "billno accountnumber_dest,openingbalancetype dc_dest,openinglocalcurrency";

	/**
	 * 数据初始化
	 */
	public void initData(BalanceCompareContext context) {
		// The period's enddate limits the ledger account lookup, and the loaded object is stored
		// in the context so getDestData can read its year and period number.
		DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(context.getPeriodId(), "bd_period");
		FiAccountDTO fiAccountDto = DataCompareBizBusiness.getFiAccountData(context.getOrgId(),
				context.getAccountTableId(), period.getDate("enddate"), context.getRootAccountNumbers());

		TaxAccountDTO taxAccountDto = DataCompareBizBusiness.getTaxAccountData(context.getOrgId(),
				context.getRootAccountNumbers());

		// The set merges root account numbers from both sides so each root appears once even when
		// both DTOs list it; the resulting list follows HashSet iteration order, not input order.
		Set set = new HashSet(50);
		set.addAll(fiAccountDto.getRootAccountNumbers());
		set.addAll(taxAccountDto.getRootAccountNumbers());

		// initTotal in the result service builds one summary per entry of this merged list, so a
		// root found on either side gets a summary.
		context.setAllRootAccountNumbers(new ArrayList<>(set));
		context.setFiAccountDto(fiAccountDto);
		context.setTaxAccountDto(taxAccountDto);
		context.setPeriod(period);
	}

	/**
	 * 获取余额数据
	 */
	public DataSet getSrcData(BalanceCompareContext context) {
		// 查询参数设置
		BalanceQueryParam queryParam = new BalanceQueryParam();
		queryParam.setOrgId(context.getOrgId());
		queryParam.setBookTypeId(context.getBookTypeId());
		queryParam.setAccountTableId(context.getAccountTableId());
		queryParam.setPeriodId(context.getPeriodId());

		// 查询字段设置
		int size = SRC_SELECT_FIELDS.length;
		for (int i = 0; i < size; i++)
			queryParam.addSelector(SRC_SELECT_FIELDS[i]);

		// 分组字段设置
		size = SRC_GROUPBY_FIELDS.length;
		for (int i = 0; i < size; i++)
			queryParam.addGroupBy(SRC_GROUPBY_FIELDS[i]);

		// With no ledger accounts the balance query is skipped and an empty data set is returned
		// with the same three columns and types as the normal path, so callers see one shape
		// either way.
		if (context.getFiAccountDto().getAccountIds().size() == 0) {
			RowMeta rowMeta = RowMetaFactory.createRowMeta(
					new String[] { "accountnumber_src", "dc_src", "beginlocal" },
					new DataType[] { DataType.StringType, DataType.StringType, DataType.BigDecimalType });

			CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList(0));
			return Algo.create(getClass().getName()).createDataSet(new Input[] { inputs });
		}

		// Every ledger account id is passed to the query one at a time; the empty case was already
		// returned above.
		context.getFiAccountDto().getAccountIds().forEach((accountId) -> {
			queryParam.setAccountAssgrp(accountId, null); // 辅助核算传null
		});

		// 利用dataset二次分组
		List<Map<String, Object>> balances = BalanceServiceHelper.getBalance(queryParam);
		// Each balance row becomes [account number, direction, opening amount]; the account id is
		// resolved through the DTO map, and if it is missing the raw id is turned into text so the
		// row is kept rather than dropped.
		List<Object[]> colls = balances.stream().map((v) -> {
			Object[] objects = new Object[3];
			DynamicObject account = context.getFiAccountDto().getAccountIdMap().get(v.get("account"));
			objects[0] = account != null ? account.getString("number") : String.valueOf(v.get("account"));
			objects[1] = v.get("dc");
			objects[2] = v.get("beginlocal");
			return objects;
		}).collect(Collectors.toList());

		RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[] { "accountnumber_src", "dc_src", "beginlocal" },
				new DataType[] { DataType.StringType, DataType.StringType, DataType.BigDecimalType });

		CollectionInput inputs = new CollectionInput(rowMeta, colls);
		DataSet dataSet = Algo.create(getClass().getName()).createDataSet(new Input[] { inputs });
		// The query also groups by org, book type, currency, measure unit and account table, so
		// one account and direction can come back as several rows; for example two currency rows
		// of 100 and 50 for one account with direction 1 become a single row of 150.
		dataSet = dataSet.groupBy(new String[] { "accountnumber_src", "dc_src" }) // 分组
				.sum("beginlocal", "beginlocal") // 求和
				.finish();

		return dataSet;
	}

	/**
	 * 获取总账数据
	 */
	public DataSet getDestData(BalanceCompareContext context) {
		String accountBooksTypeName = context.getBookTypeName();
		DynamicObject period = context.getPeriod();
		int periodYear = period.getInt("periodyear");
		int periodNumber = period.getInt("periodnumber");
		String accountYear = String.valueOf(periodYear);
		// The period number becomes two-digit text, e.g. 3 gives "03" and 12 gives "12".
		String accountperiod = periodNumber < 10 ? "0" + periodNumber : String.valueOf(periodNumber);

		// 组织id过滤
		QFilter orgFilter = new QFilter("org.id", "=", context.getOrgId());
		// Book type is matched by its name, not by id.
		QFilter accountBookTypeFilter = new QFilter("accountbookstype", "=", accountBooksTypeName);
		QFilter accountYearFilter = new QFilter("accountyear", "=", accountYear);
		QFilter accountPeriodFilter = new QFilter("accountperiod", "=", accountperiod);
		QFilter defaultFilter = new QFilter("sourcesys", "=", ResManager.loadKDString("财务云", "BalanceDataFetchService_0", "taxc-tdm-business"));

		QFilter billNoFilter = null;
		// With no tax account ids the always-false filter 1 != 1 makes the query return no rows
		// instead of building an empty IN list.
		if (CollectionUtils.isEmpty(context.getTaxAccountDto().getAccountIds()))
			billNoFilter = new QFilter("1", "!=", 1);
		else
			billNoFilter = new QFilter("balance.id", "in", context.getTaxAccountDto().getAccountIds());

		QFilter[] filters = new QFilter[] { orgFilter, accountBookTypeFilter, accountYearFilter, accountPeriodFilter,
				billNoFilter, defaultFilter };
		// The select list renames billno to accountnumber_dest and openingbalancetype to dc_dest,
		// pairing them with the source columns accountnumber_src and dc_src; rows are ordered by
		// billno.
		return QueryServiceHelper.queryDataSet(getClass().getName(), "tdm_balance_new", DEST_SELECT_FIELDS,
				filters, "billno");
	}
}

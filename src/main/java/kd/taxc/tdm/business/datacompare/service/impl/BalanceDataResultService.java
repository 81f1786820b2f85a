/*
 * Turns each compared row into a detail record, counts it on the context and adds its amounts to
 * one summary per root account, then writes details to t_tdm_dc_balance and summaries to
 * t_tdm_dc_balancesum. initTotal must have filled the context's balance sum map before rowToObj
 * runs, since every row looks up its root's summary there. saveTotal writes only summaries that at
 * least one row touched. Detail rows get their ids in saveDetail, which writes a generated id into
 * the first slot of each parameter array just before the batch insert.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.context.BalanceCompareContext;
import kd.taxc.tdm.business.datacompare.enums.DataCompareDiffTypeEnum;
import kd.taxc.tdm.business.datacompare.enums.DataCompareStateEnum;
import kd.taxc.tdm.business.datacompare.model.BalanceSumVO;
import kd.taxc.tdm.business.datacompare.model.BalanceVO;
import kd.taxc.tdm.common.util.StringUtil;

import org.apache.commons.collections4.CollectionUtils;

public class BalanceDataResultService extends DataResultService<BalanceCompareContext> {
	/**
	 * saveDetail overwrites element 0 of each parameter array with a new id, so fid has to stay
	 * the first column here.
	 */
	private static final String INSERT_DETAIL_SQL = "insert into t_tdm_dc_balance(fid,fresultid,ftotalid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype,fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate,fdifftype) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String INSERT_TOTAL_SQL = "insert into t_tdm_dc_balancesum(fid,fresultid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype,fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate) values (?,?,?,?,?,?,?,?,?,?,?,?)";

	@Override
	public Object[] rowToObj(Row row, BalanceCompareContext context) {
		// Both lookups use the compared accountnumber column; account, rootAccount and sumDto are
		// used without null checks, so a number missing from the context's maps, or a root without
		// a summary, stops the row here.
		DynamicObject account = context.getAccountByNumber(row.getString("accountnumber"));
		DynamicObject rootAccount = context.getAccountRootByNumber(row.getString("accountnumber"));
		
		BalanceSumVO sumDto = context.getBalanceSumMap().get(rootAccount.getString("number"));
		BalanceVO balanceVo = new BalanceVO();
		balanceVo.setResultId(context.getResultId());
		balanceVo.setTotalId(sumDto.getId());
		balanceVo.setOrgId(context.getOrgId());
		balanceVo.setAccountNumber(row.getString("accountnumber"));
		balanceVo.setAccountName(account.getString("name"));
		balanceVo.setPeriod(context.getPeriodNumber());
		balanceVo.setBookType(context.getBookTypeName());

		// 处理余额数据 刻画为借方 贷方
		BigDecimal beginlocal = row.getBigDecimal("beginlocal");
		if (beginlocal != null) {
			String dc_flag = row.getString("dc_src"); // 借贷标识 1借 -1贷
			String debitFlag = "1";
			String creditFlag = "-1";

			if (StringUtil.isNotEmpty(dc_flag) && debitFlag.equalsIgnoreCase(dc_flag)) {
				balanceVo.setDebitbegin_src(beginlocal);
				balanceVo.setCreditbegin_src(BigDecimal.ZERO);
			} else if (StringUtil.isNotEmpty(dc_flag) && creditFlag.equalsIgnoreCase(dc_flag)) {
				balanceVo.setDebitbegin_src(BigDecimal.ZERO);
				balanceVo.setCreditbegin_src(beginlocal);
			} else if (beginlocal.compareTo(BigDecimal.ZERO) > 0) {
				balanceVo.setDebitbegin_src(beginlocal);
				balanceVo.setCreditbegin_src(BigDecimal.ZERO);
			} else {
				balanceVo.setDebitbegin_src(BigDecimal.ZERO);
				balanceVo.setCreditbegin_src(beginlocal.abs());
			}
		} else {
			balanceVo.setDebitbegin_src(BigDecimal.ZERO);
			balanceVo.setCreditbegin_src(BigDecimal.ZERO);
		}

		// The destination side uses the same split, but its direction flags are the localized
		// debit and credit texts loaded from resources instead of "1" and "-1".
		BigDecimal openinglocalcurrency = row.getBigDecimal("openinglocalcurrency");
		if (openinglocalcurrency != null) {
			String dc_flag = row.getString("dc_dest");
			String debitFlag = ResManager.loadKDString("借", "BalanceDataResultService_0", "taxc-tdm-business");
			String creditFlag = ResManager.loadKDString("贷", "BalanceDataResultService_1", "taxc-tdm-business");

			if (StringUtil.isNotEmpty(dc_flag) && debitFlag.equalsIgnoreCase(dc_flag)) {
				balanceVo.setDebitbegin_dest(openinglocalcurrency);
				balanceVo.setCreditbegin_dest(BigDecimal.ZERO);
			} else if (StringUtil.isNotEmpty(dc_flag) && creditFlag.equalsIgnoreCase(dc_flag)) {
				balanceVo.setDebitbegin_dest(BigDecimal.ZERO);
				balanceVo.setCreditbegin_dest(openinglocalcurrency);
			} else if (openinglocalcurrency.compareTo(BigDecimal.ZERO) > 0) {
				balanceVo.setDebitbegin_dest(openinglocalcurrency);
				balanceVo.setCreditbegin_dest(BigDecimal.ZERO);
			} else {
				balanceVo.setDebitbegin_dest(BigDecimal.ZERO);
				balanceVo.setCreditbegin_dest(openinglocalcurrency.abs());
			}
		} else {
			balanceVo.setDebitbegin_dest(BigDecimal.ZERO);
			balanceVo.setCreditbegin_dest(BigDecimal.ZERO);
		}

		// A difftype that is blank after trimming means the row matched and is NORMAL; any other
		// value is ERROR; a null difftype would throw at trim.
		balanceVo.setDifftype(row.getString("difftype"));
		balanceVo.setState(StringUtil.isEmpty(row.getString("difftype").trim())
				? DataCompareStateEnum.NORMAL.getValue()
				: DataCompareStateEnum.ERROR.getValue());

		// 更新统计
		updateTotal(context, balanceVo);

		return balanceVo.toObjects();
	}

	/**
	 * Each counter depends only on the difftype text: rows not marked SOURCE_NOTEXIST count toward
	 * source_count, rows not marked TAR_NOTEXIST count toward tar_count, SOURCE_NOTEXIST and
	 * TAR_NOTUPDATE both add to tar_diffcount, and blank rows add to success_count.
	 */
	private void updateTotal(BalanceCompareContext context, BalanceVO balanceVo) {
		String difftype = balanceVo.getDifftype();

		// 源单比对总数更新
		if (!difftype.equals(DataCompareDiffTypeEnum.SOURCE_NOTEXIST.getValue()))
			context.setSource_count(context.getSource_count() + 1);

		// 目标单不存在总数更新
		if (difftype.equals(DataCompareDiffTypeEnum.TAR_NOTEXIST.getValue()))
			context.setTar_noexistcount(context.getTar_noexistcount() + 1);

		// 目标单差异数更新
		if (difftype.equals(DataCompareDiffTypeEnum.SOURCE_NOTEXIST.getValue())
				|| difftype.equals(DataCompareDiffTypeEnum.TAR_NOTUPDATE.getValue()))
			context.setTar_diffcount(context.getTar_diffcount() + 1);

		// 目标单数据总数更新
		if (!difftype.equals(DataCompareDiffTypeEnum.TAR_NOTEXIST.getValue()))
			context.setTar_count(context.getTar_count() + 1);

		// 比对成功数更新
		if (StringUtil.isEmpty(difftype.trim()))
			context.setSuccess_count(context.getSuccess_count() + 1);

		// 获取根科目
		DynamicObject rootAccount = context.getAccountRootByNumber(balanceVo.getAccountNumber());
		// The row's four amounts are added to its root's summary, with nulls counted as zero; one
		// mismatched row marks the whole summary ERROR, and nothing here sets it back to NORMAL.
		BalanceSumVO sumDto = context.getBalanceSumMap().get(rootAccount.getString("number"));

		// 更新余额数据
		sumDto.setDebitbegin_src(sumDto.getDebitbegin_src().add(isNullToZero(balanceVo.getDebitbegin_src())));
		sumDto.setCreditbegin_src(sumDto.getCreditbegin_src().add(isNullToZero(balanceVo.getCreditbegin_src())));
		sumDto.setDebitbegin_dest(sumDto.getDebitbegin_dest().add(isNullToZero(balanceVo.getDebitbegin_dest())));
		sumDto.setCreditbegin_dest(sumDto.getCreditbegin_dest().add(isNullToZero(balanceVo.getCreditbegin_dest())));

		// 更新状态
		if (!StringUtil.isEmpty(difftype.trim()))
			sumDto.setState(DataCompareStateEnum.ERROR.getValue());

		// saveTotal keeps only summaries with this flag set, so roots with no detail rows are not
		// written.
		sumDto.setHasDetail(true);
	}

	@Override
	protected void deleteOldData(BalanceCompareContext context) {
		// Removes earlier rows keyed by result id, scheme id, org, book type name and period
		// number.
		DataCompareDataBusiness.deleleOldData(context.getResultId(), context.getSchemeId(), context.getOrgId(),
				context.getBookTypeName(), context.getPeriodNumber());
	}

	@Override
	protected void initTotal(BalanceCompareContext context) {
		List<String> rootAccountNumbers = context.getAllRootAccountNumbers();
		int size = rootAccountNumbers.size();
		// One id per root number is fetched in a single call, and ids[i] pairs with list entry i;
		// a root number with no account in the context fails at getString.
		long[] ids = DB.genLongIds("t_tdm_dc_balancesum", size);
		List<BalanceSumVO> sumVoList = new ArrayList<>(size);

		for (int i = 0; i < size; i++) {
			String rootAccountNumber = rootAccountNumbers.get(i);
			BalanceSumVO sumVo = new BalanceSumVO();
			sumVo.setId(ids[i]);
			sumVo.setResultId(context.getResultId());
			sumVo.setOrgId(context.getOrgId());
			sumVo.setBookType(context.getBookTypeName());
			sumVo.setPeriod(context.getPeriodNumber());
			sumVo.setAccountNumber(rootAccountNumber);
			sumVo.setAccountName(context.getAccountByNumber(rootAccountNumber).getString("name"));
			sumVo.setState(DataCompareStateEnum.NORMAL.getValue());
			sumVo.setHasDetail(false);
			sumVoList.add(sumVo);
		}

		// Summaries are keyed by root account number, and on a duplicate key the merge function
		// keeps the first; the list built in initData comes from a set, so duplicates do not arise
		// from it.
		context.setBalanceSumMap(
				sumVoList.stream().collect(Collectors.toMap(BalanceSumVO::getAccountNumber, v -> v, (m, n) -> m)));
	}

	@Override
	protected void saveTotal(BalanceCompareContext context) {
		// Lists.partition splits the touched summaries into chunks of getBatchSize(), the last
		// possibly smaller, and each chunk is one batch insert.
		List<BalanceSumVO> sumDtos = context.getBalanceSumMap().values().stream().filter(BalanceSumVO::isHasDetail)
				.collect(Collectors.toList());
		List<List<BalanceSumVO>> sumDtoList = Lists.partition(sumDtos, getBatchSize());
		for (List<BalanceSumVO> list : sumDtoList)
			saveTotalData(list);
	}

	private void saveTotalData(List<BalanceSumVO> list) {
		List<Object[]> paramList = new ArrayList<>(list.size());
		for (BalanceSumVO dto : list)
			paramList.add(dto.toObjects());

		// An empty chunk skips the database call.
		if (CollectionUtils.isNotEmpty(paramList))
			DB.executeBatch(DBRoute.of("taxc"), INSERT_TOTAL_SQL, paramList);
	}

	@Override
	protected void saveDetail(List<Object[]> paramList, BalanceCompareContext context) {
		// The ids are written into the caller's arrays in place, replacing whatever slot 0 held.
		long[] ids = DB.genLongIds("t_tdm_dc_balance", paramList.size());
		Object[] objects = null;
		for (int i = 0, size = paramList.size(); i < size; i++) {
			objects = paramList.get(i);
			objects[0] = ids[i];
		}

		if (CollectionUtils.isNotEmpty(paramList))
			DB.executeBatch(DBRoute.of("taxc"), INSERT_DETAIL_SQL, paramList);
	}

}

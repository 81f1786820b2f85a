/*
 * Turns each compared voucher row into a detail record and, at the same time, adds its amounts and
 * counts into a per-root-account summary held on the context. initTotal builds that summary map,
 * keyed by root account number, and rowToObj depends on it. The summaries are later written in
 * batches, and only those that received at least one row are saved. Detail rows get their database
 * ids only when they are saved, just before the batch insert.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.context.VoucherCompareContext;
import kd.taxc.tdm.business.datacompare.enums.DataCompareDiffTypeEnum;
import kd.taxc.tdm.business.datacompare.enums.DataCompareStateEnum;
import kd.taxc.tdm.business.datacompare.model.VoucherSumVO;
import kd.taxc.tdm.business.datacompare.model.VoucherVO;
import kd.taxc.tdm.common.util.StringUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 结果数据服务
 */
public class VoucherDataResultService extends DataResultService<VoucherCompareContext> {

    /**
     * The placeholder order must match the array produced by VoucherVO.toObjects. The first slot,
     * fid, is filled in by saveDetail.
     */
    private static final String INSERT_DETAIL_SQL = "insert into t_tdm_dc_voucher" +
            "(fid,fresultid,ftotalid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype,fvouchercode,fvoucherrow," +
            "fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate,fdifftype) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The placeholder order must match the array produced by VoucherSumVO.toObjects.
     */
    private static final String INSERT_TOTAL_SQL = "insert into t_tdm_dc_vouchersum" +
            "(fid,fresultid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype," +
            "fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate,fsource_count,ftar_count) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    @Override
    public Object[] rowToObj(Row row, VoucherCompareContext context) {
        // Each row is resolved to its own account for the name and to its root account to find the
        // summary. The root account's number must be a key in the map that initTotal built.
        DynamicObject account = context.getAccountByNumber(row.getString("accountnumber"));
        DynamicObject rootAccount = context.getAccountRootByNumber(row.getString("accountnumber"));
        VoucherSumVO sumDto = context.getVoucherSumMap().get(rootAccount.getString("number"));

        VoucherVO voucherVo = new VoucherVO();
        voucherVo.setResultId(context.getResultId());
        voucherVo.setTotalId(sumDto.getId());
        voucherVo.setOrgId(context.getOrgId());
        voucherVo.setAccountNumber(row.getString("accountnumber"));
        voucherVo.setAccountName(account.getString("name"));
        voucherVo.setPeriod(context.getPeriodNumber());
        voucherVo.setBookType(context.getBookTypeName());
        voucherVo.setVouchercode(row.getString("vouchercode"));
        voucherVo.setVoucherrow(row.getString("voucherrow"));
        voucherVo.setDebitbegin_src(isNullToZero(row.getBigDecimal("debitbegin_src")));
        voucherVo.setCreditbegin_src(isNullToZero(row.getBigDecimal("creditbegin_src")));
        voucherVo.setDebitbegin_dest(isNullToZero(row.getBigDecimal("debitbegin_dest")));
        voucherVo.setCreditbegin_dest(isNullToZero(row.getBigDecimal("creditbegin_dest")));
        voucherVo.setDifftype(row.getString("difftype"));
        // A blank difftype after trimming means both sides agree, so the state is NORMAL. Any
        // other value marks the state ERROR. The difftype must not be null.
        voucherVo.setState(StringUtil.isEmpty(row.getString("difftype").trim()) ? DataCompareStateEnum.NORMAL.getValue() : DataCompareStateEnum.ERROR.getValue());

        // 更新汇总数据
        updateTotal(context, row);
        // Totals are updated while each row is converted, so every converted row is counted once.
        return voucherVo.toObjects();
    }

    /**
     * 更新汇总数据
     */
    private void updateTotal(VoucherCompareContext context, Row row) {
        DynamicObject rootAccount = context.getAccountRootByNumber(row.getString("accountnumber"));
        VoucherSumVO sumDto = context.getVoucherSumMap().get(rootAccount.getString("number"));
        // 更新汇总比较结果
        // 源端金额
        sumDto.setDebitbegin_src(sumDto.getDebitbegin_src().add(isNullToZero(row.getBigDecimal("debitbegin_src"))));
        sumDto.setCreditbegin_src(sumDto.getCreditbegin_src().add(isNullToZero(row.getBigDecimal("creditbegin_src"))));
        // 目标端金额
        sumDto.setDebitbegin_dest(sumDto.getDebitbegin_dest().add(isNullToZero(row.getBigDecimal("debitbegin_dest"))));
        sumDto.setCreditbegin_dest(sumDto.getCreditbegin_dest().add(isNullToZero(row.getBigDecimal("creditbegin_dest"))));

        // Trace of the counters: an empty difftype adds to source, target and success.
        // TAR_NOTEXIST adds to source and target-missing but not to target. SOURCE_NOTEXIST adds
        // to target and target-diff but not to source. TAR_NOTUPDATE adds to source, target and
        // target-diff.
        String difftype = row.getString("difftype");
        // 源端总笔数（除开目标端特有的其他状态）
        if (!difftype.equals(DataCompareDiffTypeEnum.SOURCE_NOTEXIST.getValue())) {
            context.setSource_count(context.getSource_count() + 1);
            sumDto.setSource_count(sumDto.getSource_count() + 1);
        }
        // 目标端不存在笔数
        if (difftype.equals(DataCompareDiffTypeEnum.TAR_NOTEXIST.getValue())) {
            context.setTar_noexistcount(context.getTar_noexistcount() + 1);
        }
        // 目标端差异笔数
        if (difftype.equals(DataCompareDiffTypeEnum.SOURCE_NOTEXIST.getValue()) || difftype.equals(DataCompareDiffTypeEnum.TAR_NOTUPDATE.getValue())) {
            context.setTar_diffcount(context.getTar_diffcount() + 1);
        }
        // 目标端总笔数（除开源端特有的其他状态）
        if (!difftype.equals(DataCompareDiffTypeEnum.TAR_NOTEXIST.getValue())) {
            // 目标端总笔数
            context.setTar_count(context.getTar_count() + 1);
            sumDto.setTar_count(sumDto.getTar_count() + 1);
        }
        // 对比成功数 ，标识差异明细为空，则说明一切正常
        if (StringUtil.isEmpty(difftype.trim())) {
            context.setSuccess_count(context.getSuccess_count() + 1);
        }

        // 存在差异，则汇总数据状态为存在差异
        if (!StringUtil.isEmpty(difftype.trim())) {
            // Once any row under a root differs, the summary stays ERROR, because no step sets it
            // back to NORMAL.
            sumDto.setState(DataCompareStateEnum.ERROR.getValue());
        }
        // This marks the summary so that saveTotal will persist it.
        sumDto.setHasDetail(true);
    }

    /**
     * 删除上次旧数据
     */
    @Override
    protected void deleteOldData(VoucherCompareContext context) {
        DataCompareDataBusiness.deleleOldData(context.getResultId(), context.getSchemeId(), context.getOrgId(),
                context.getBookTypeName(), context.getPeriodNumber());
    }

    /**
     * 按顶级科目初始化汇总数据并缓存，后续处理后再统一保存
     */
    @Override
    protected void initTotal(VoucherCompareContext context) {
        List<String> rootAccountNumbers = context.getAllRootAccountNumbers();
        int size = rootAccountNumbers.size();
        // One id is generated per root account in advance, so the ids[i] index matches
        // rootAccountNumbers.get(i).
        long[] ids = DB.genLongIds("t_tdm_dc_vouchersum", size);
        // 创建科目的汇总数据
        List<VoucherSumVO> sumVoList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String rootAccountNumber = rootAccountNumbers.get(i);
            VoucherSumVO sumVo = new VoucherSumVO();
            sumVo.setId(ids[i]);
            sumVo.setResultId(context.getResultId());
            sumVo.setOrgId(context.getOrgId());
            sumVo.setBookType(context.getBookTypeName());
            sumVo.setPeriod(context.getPeriodNumber());
            // 统一记录科目最上一层的科目，后续获取科目对应的最顶层的科目数据需要
            sumVo.setAccountNumber(rootAccountNumber);
            sumVo.setAccountName(context.getAccountByNumber(rootAccountNumber).getString("name"));
            sumVo.setState(DataCompareStateEnum.NORMAL.getValue());
            sumVo.setHasDetail(false);
            sumVoList.add(sumVo);
        }
        // The map is keyed by root account number. The merge function keeps the first entry if a
        // number were repeated.
        context.setVoucherSumMap(sumVoList.stream().collect(Collectors.toMap(VoucherSumVO::getAccountNumber, v -> v, (m, n) -> m)));
    }

    /**
     * 保存汇总数据
     */
    @Override
    protected void saveTotal(VoucherCompareContext context) {
        // Summaries with no detail rows are dropped, and the rest are split into chunks of
        // getBatchSize().
        List<VoucherSumVO> sumDtos = context.getVoucherSumMap().values().stream().filter(VoucherSumVO::isHasDetail).collect(Collectors.toList());
        List<List<VoucherSumVO>> sumDtoList = Lists.partition(sumDtos, getBatchSize());
        for (List<VoucherSumVO> list : sumDtoList) {
            // 分批保存汇总数据
            saveTotalData(list);
        }

    }

    private void saveTotalData(List<VoucherSumVO> list) {
        List<Object[]> paramList = new ArrayList<>(list.size());
        for (VoucherSumVO dto : list) {
            paramList.add(dto.toObjects());
        }
        // An empty batch skips the database call.
        if (CollectionUtils.isNotEmpty(paramList)) {
            DB.executeBatch(DBRoute.of("taxc"), INSERT_TOTAL_SQL, paramList);
        }
    }

    /**
     * 保存对比明细数据
     */
    @Override
    protected void saveDetail(List<Object[]> paramList, VoucherCompareContext context) {
        long[] ids = DB.genLongIds("t_tdm_dc_voucher", paramList.size());
        Object[] objects = null;
        int size = paramList.size();
        for (int i = 0; i < size; i++) {
            objects = paramList.get(i);
            // The generated id overwrites the first element of each row array, which is the fid
            // column in INSERT_DETAIL_SQL.
            objects[0] = ids[i];
        }
        if (CollectionUtils.isNotEmpty(paramList)) {
            DB.executeBatch(DBRoute.of("taxc"), INSERT_DETAIL_SQL, paramList);
        }
    }
}

package kd.taxc.tdm.business.datacompare.service;

import kd.bos.algo.DataSet;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;

/**
 * @Description 数据校验结果服务
 */
public interface IDataResultService<T extends DataCompareContext> {
    /**
     * 校验结果保存
     * @param resultData 校验的结果数据
     * @param context 上下文环境
     */
    void saveResult(DataSet resultData, T context);

}

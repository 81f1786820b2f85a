package kd.taxc.tdm.business.datacompare.service;

import kd.bos.algo.DataSet;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;

/**
 * @Description 数据校验数据获取服务
 */
public interface IDataFetchService<T extends DataCompareContext> {
    /**
     * 数据初始化获取
     * @param context 上下文数据
     */
    void initData(T context);

    /**
     * 获取源数据
     * @param context 上下文数据
     * @return 源数据集
     */
    DataSet getSrcData(T context);

    /**
     * 获取目标数据
     * @param context 上下文数据
     * @return 目标数据集
     */
    DataSet getDestData(T context);
}

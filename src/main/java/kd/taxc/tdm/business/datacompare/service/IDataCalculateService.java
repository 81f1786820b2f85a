package kd.taxc.tdm.business.datacompare.service;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;

/**
 * @Description 数据校验计算接口
 */
public interface IDataCalculateService<P extends DataCompareContext> {
    /**
     * 构建数据校验对比列表
     * @param params 基础参数
     * @return 对比上下文列表
     */
    List<P> buildCompareList(Map<String, Object> params);

    /**
     * 数据校验计算处理
     * @param srcData 源数据
     * @param destData 目标数据
     * @return 校验结果数据
     */
    DataSet calculate(DataSet srcData, DataSet destData);

}

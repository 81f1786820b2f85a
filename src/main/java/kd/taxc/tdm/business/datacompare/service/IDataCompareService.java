package kd.taxc.tdm.business.datacompare.service;

import java.util.Map;

import kd.taxc.tdm.business.datacompare.model.DataCompareResult;

/**
 * @Description 数据校验接口
 */
public interface IDataCompareService {
    /**
     * 数据校验处理
     * @param params 基础参数
     * @return 执行结果
     */
    DataCompareResult compare(Map<String, Object> params);
}

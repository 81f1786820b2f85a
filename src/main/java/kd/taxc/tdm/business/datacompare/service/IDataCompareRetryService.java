/*
 * Declares a retry entry point that takes a parameter map and returns the comparison result.
 */
package kd.taxc.tdm.business.datacompare.service;

import java.util.Map;

import kd.taxc.tdm.business.datacompare.model.DataCompareResult;

public interface IDataCompareRetryService {
    /**
     * 数据校验重试接口
     *
     * @param params 基础参数
     * @return 重试结果
     */
    DataCompareResult retry(Map<String, Object> params);
}

/*
 * Runs a scheduled job that deletes the compare results named by the "resultIds" parameter of the
 * scheme named by "schemeid": their total and detail rows of that scheme, their result-log rows
 * and the result rows themselves, and logs the start and the elapsed milliseconds. Any Throwable
 * is caught, not rethrown, and its stack trace is logged.
 */
package kd.taxc.tdm.business.datacompare.task;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeConfig;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeEnum;
import kd.taxc.tdm.common.util.LowTimer;
import kd.taxc.tdm.common.util.ObjectUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataCompareDeleteTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(DataCompareDeleteTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("【涉税数据比对】DataCompareDeleteTask.execute任务开始。");
        LowTimer timer = new LowTimer();
        try {
            List<Long> resultIds = ObjectUtils.toLongList((List<Object>) params.get("resultIds"));
            DataCompareSchemeConfig config = DataCompareSchemeEnum.getEnum(ObjectUtils.toLong(params.get("schemeid"))).getConfig();
            DataCompareDataBusiness.deleteDetailData(resultIds, config.getDetailFormId());
            DataCompareDataBusiness.deleteTotalData(resultIds, config.getTotalFormId());
            DataCompareDataBusiness.deleteResultLogData(resultIds);
            DeleteServiceHelper.delete("tdm_dc_result", new QFilter[] {new QFilter("id", "in", resultIds)});
        } catch (Throwable e) {
            logger.error("【涉税数据比对】DataCompareDeleteTask.execute任务异常：{}", ExceptionUtils.getStackTrace(e));
        }
        logger.info("【涉税数据比对】DataCompareDeleteTask.execute总耗费时间：{}", timer.msValue());
    }
}

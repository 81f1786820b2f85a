/*
 * Runs a scheduled job that passes its parameters to a DataCompareService comparison and logs the
 * start and the elapsed milliseconds. Any Throwable is caught, not rethrown: its stack trace is
 * logged, and the result named by the "resultid" parameter is set to FAIL with that trace as the
 * message.
 */
package kd.taxc.tdm.business.datacompare.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.enums.ResultStateEnum;
import kd.taxc.tdm.business.datacompare.service.IDataCompareService;
import kd.taxc.tdm.business.datacompare.service.impl.DataCompareService;
import kd.taxc.tdm.common.util.LowTimer;
import kd.taxc.tdm.common.util.ObjectUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataCompareTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(DataCompareTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("【涉税数据比对】DataCompareTask.execute任务开始。");
        LowTimer timer = new LowTimer();
        try {
            IDataCompareService compareService = new DataCompareService();
            compareService.compare(params);
        } catch (Throwable e) {
            //更新数据比对任务的执行状态
            String msg = ExceptionUtils.getStackTrace(e);
            logger.error("【涉税数据比对】DataCompareTask.execute任务异常：{}", msg);
            // The id comes from the same params map given to the comparison, so the caller must
            // supply "resultid" for the failure to be recorded.
            Long resultid = ObjectUtils.toLong(params.get("resultid"));
            DataCompareBizBusiness.updateResultState(resultid, ResultStateEnum.FAIL, msg);
        }
        logger.info("【涉税数据比对】DataCompareTask.execute总耗费时间：{}", timer.msValue());
    }
}

/*
 * Runs one comparison job as a Callable: it marks the result log as running, then calls the
 * config's fetch service (initData, getSrcData, getDestData), its calculate service and its result
 * service in that fixed order, logging each step's time. On success it marks the log SUCCESS and
 * returns true. Any Throwable marks the log FAIL, adds the stack trace to the shared result's
 * exception list and returns false. The finally block closes whichever data sets were created on
 * either path.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.concurrent.Callable;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeConfig;
import kd.taxc.tdm.business.datacompare.enums.ResultLogStateEnum;
import kd.taxc.tdm.business.datacompare.model.DataCompareResult;
import kd.taxc.tdm.common.util.LowTimer;

import org.apache.commons.lang3.exception.ExceptionUtils;

/** 执行数据比对 */
public class DataCompareProcess implements Callable {
	private static final Log logger = LogFactory.getLog(DataCompareProcess.class);
	private DataCompareContext context = null;
	private DataCompareSchemeConfig config = null;
	private DataCompareResult result = null;

	public DataCompareProcess(DataCompareContext context, DataCompareSchemeConfig config, DataCompareResult result) {
		this.context = context;
		this.config = config;
		this.result = result;
	}

	@Override
	public Object call() throws Exception {
		DataSet srcData = null;
		DataSet destData = null;
		DataSet calResult = null;

		try {
			logger.info("【涉税数据比对】DataCompareExecutor.call执行开始");
			// 创建计时器
			LowTimer timer = new LowTimer();
			LowTimer stepTimer = new LowTimer();
			// 更新结果集日志状态为【执行中】
			DataCompareBizBusiness.updateResultLogState(context, ResultLogStateEnum.RUN);

			// 初始化数据
			stepTimer.reset();
			// initData has to come first, since the fetch steps that follow read what it stores in
			// the context.
			config.getFetchService().initData(context);
			logger.info("【涉税数据比对】DataCompareExecutor.call:初始化，耗时：{}", stepTimer.msValue());

			// 获取源单数据
			stepTimer.reset();
			srcData = config.getFetchService().getSrcData(context);
			logger.info("【涉税数据比对】DataCompareExecutor.call:获取源单结果集，耗时：{}", stepTimer.msValue());

			// 获取目标单数据
			stepTimer.reset();
			destData = config.getFetchService().getDestData(context);
			logger.info("【涉税数据比对】DataCompareExecutor.call:获取目标单结果集，耗时：{}", stepTimer.msValue());

			// 执行比对
			stepTimer.reset();
			// The comparison takes both data sets; its output is the only input saveResult gets
			// besides the context.
			calResult = config.getCalculateService().calculate(srcData, destData);
			logger.info("【涉税数据比对】DataCompareExecutor.call:执行比对，耗时：{}", stepTimer.msValue());

			// 保存数据比对结果
			stepTimer.reset();
			config.getResultService().saveResult(calResult, context);
			logger.info("【涉税数据比对】DataCompareExecutor.call:保存数据比对结果明细记录，耗时：{}", stepTimer.msValue());

			DataCompareBizBusiness.updateResultLogState(context, ResultLogStateEnum.SUCCESS);
			logger.info("【涉税数据比对】DataCompareExecutor.call：总耗时:{}", timer.msValue());
			// Clearing the field drops this object's hold on the context once the job has
			// finished.
			context = null;
		} catch (Throwable e) {
			String msg = ExceptionUtils.getStackTrace(e);
			DataCompareBizBusiness.updateResultLogState(context, ResultLogStateEnum.FAIL);
			logger.error("【涉税数据比对】DataCompareExecutor.call：执行异常：{}", msg);
			result.getExceptionList().add(msg);
			return false;
		} finally {
			// Each set is closed only if it was created, so a failure in an early step closes just
			// the sets built before it.
			if (calResult != null)
				calResult.close();

			if (srcData != null)
				srcData.close();

			if (destData != null)
				destData.close();
		}

		return true;
	}
}

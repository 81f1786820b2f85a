/*
 * Re-runs an earlier comparison result. It rebuilds each task context from the stored result log
 * rows of that result instead of computing a new task list, flags every context as a retry, and
 * runs them in parallel the same way a fresh comparison does. init must run before
 * buildCompareList, because buildCompareList reads the config field that init sets from the scheme
 * id. The config and result fields are replaced on each call to retry and are shared with every
 * process submitted during that call.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeConfig;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeEnum;
import kd.taxc.tdm.business.datacompare.enums.ResultStateEnum;
import kd.taxc.tdm.business.datacompare.model.DataCompareResult;
import kd.taxc.tdm.business.datacompare.service.IDataCompareRetryService;
import kd.taxc.tdm.common.util.ObjectUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataCompareRetryService implements IDataCompareRetryService {
	private static final Log logger = LogFactory.getLog(DataCompareRetryService.class);

	/**
	 * Scheme configuration chosen in init; it supplies the context class name used to restore the
	 * logged task contexts.
	 */
	private DataCompareSchemeConfig config = null;

	/**
	 * Created anew by init on each run and handed to every DataCompareProcess; load failures add
	 * their stack traces to its exception list.
	 */
	private DataCompareResult result = null;

	@Override
	public DataCompareResult retry(Map<String, Object> params) {
		logger.info("【涉税数据比对】DataCompareRetryService.retry:初始化");
		init(params);
		// The stored result is marked as running before any task is built or started.
		DataCompareBizBusiness.updateResultState(result.getResultId(), ResultStateEnum.RUN, null);

		List<? extends DataCompareContext> compareList = buildCompareList(params, result);
		logger.info("【涉税数据比对】DataCompareRetryService.retry:任务数：{}", compareList.size());
		// Zero when the result has no log rows or the context class cannot be loaded; in that case
		// no task is submitted.
		result.setExecutorCount(compareList.size());

		List<Future<Object>> futrueList = new ArrayList<Future<Object>>(compareList.size());
		for (int i = 0, size = compareList.size(); i < size; i++) {
			DataCompareContext context = compareList.get(i);
			DataCompareProcess process = new DataCompareProcess(context, config, result);
			futrueList.add(DataCompareBizBusiness.submitFuture(process));
		}

		// Blocks until every submitted task ends, so updateResultFinish runs only after all
		// processes have written into result.
		DataCompareBizBusiness.waitFuture(futrueList);
		DataCompareBizBusiness.updateResultFinish(result);
		logger.info("【涉税数据比对】DataCompareRetryService.retry:执行完成");
		return result;
	}

	protected void init(Map<String, Object> params) {
		Long schemeid = ObjectUtils.toLong(params.get("schemeid"));
		Long resultid = ObjectUtils.toLong(params.get("resultid"));

		config = DataCompareSchemeEnum.getEnum(schemeid).getConfig();
		result = new DataCompareResult();
		result.setResultId(resultid);
		result.setSchemeId(schemeid);
	}

	protected List<? extends DataCompareContext> buildCompareList(Map<String, Object> params, DataCompareResult result) {
		Long resultId = ObjectUtils.toLong(params.get("resultid"));
		// Each returned row carries, in datarange_tag, one task context of the earlier run stored
		// as JSON.
		DynamicObjectCollection resultLogList = DataCompareDataBusiness.queryRetryResultLogList(resultId);

		List<? extends DataCompareContext> compareList = new ArrayList<>(0);

		try {
			// The class name comes from the scheme config, so the JSON is restored into that
			// scheme's own context subtype rather than the base type.
			Class contextClass = Class.forName(config.getContextClass());
			compareList =
					resultLogList.stream().map(v -> {
						DataCompareContext context =
								(DataCompareContext) SerializationUtils.fromJsonString(v.getString("datarange_tag"), contextClass);
						// The retry flag makes DataResultService.saveResult call deleteOldData
						// before it saves the new rows for this range.
						context.setRetry(true);
						return context;
					}).collect(Collectors.toList());
		} catch (ClassNotFoundException e) {
			// If the class is missing, the stack trace is logged and kept on result, and the empty
			// list created above is returned.
			String msg = ExceptionUtils.getStackTrace(e);
			logger.error("【涉税数据比对】DataCompareRetryService.retry:失败，原因{}", msg);
			result.getExceptionList().add(msg);
		}
		return compareList;
	}
}

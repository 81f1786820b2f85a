/*
 * Runs a new comparison for one scheme. init picks the scheme config and a new result object from
 * the params. The scheme's calculate service splits the request into task contexts, which are
 * passed to saveResultLog before any task starts. Each context then runs as a DataCompareProcess,
 * and compare waits for all of them before marking the result finished. The config and result
 * fields are replaced on every call and shared by all processes of that call.
 */
package kd.taxc.tdm.business.datacompare.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeConfig;
import kd.taxc.tdm.business.datacompare.enums.DataCompareSchemeEnum;
import kd.taxc.tdm.business.datacompare.enums.ResultStateEnum;
import kd.taxc.tdm.business.datacompare.model.DataCompareResult;
import kd.taxc.tdm.business.datacompare.service.IDataCompareService;
import kd.taxc.tdm.common.util.ObjectUtils;

public class DataCompareService implements IDataCompareService {

	private static final Log logger = LogFactory.getLog(DataCompareService.class);
	private DataCompareSchemeConfig config = null;
	private DataCompareResult result = null;

	@Override
	public DataCompareResult compare(Map<String, Object> param) {
		logger.info("【涉税数据比对】DataCompareService.compare:初始化");

		init(param);
		// The result is set to running using the id that init read from the params.
		DataCompareBizBusiness.updateResultState(result.getResultId(), ResultStateEnum.RUN, null);

		// getConfig returns null until init has run, so init must come first.
		List<? extends DataCompareContext> compareList = getConfig().getCalculateService().buildCompareList(param);
		DataCompareBizBusiness.saveResultLog(compareList);
		logger.info("【涉税数据比对】DataCompareService.compare:任务数：{}", compareList.size());
		// The executor count equals the number of contexts built; it is zero when the calculate
		// service returns no contexts.
		result.setExecutorCount(compareList.size());

		List<Future<Object>> futrueList = new ArrayList<Future<Object>>(compareList.size());
		for (int i = 0, size = compareList.size(); i < size; i++) {
			DataCompareContext context = compareList.get(i);
			DataCompareProcess process = new DataCompareProcess(context, config, result);
			futrueList.add(DataCompareBizBusiness.submitFuture(process));
		}

		// Waits for every future, so the finish update sees the work of all tasks.
		DataCompareBizBusiness.waitFuture(futrueList);
		DataCompareBizBusiness.updateResultFinish(result);
		logger.info("【涉税数据比对】DataCompareService.compare:执行完成");
		return result;
	}

	protected void init(Map<String, Object> param) {
		Long schemeid = ObjectUtils.toLong(param.get("schemeid"));
		Long resultid = ObjectUtils.toLong(param.get("resultid"));

		// The scheme id selects both the scheme config and, through it, the calculate service used
		// to build the tasks.
		config = DataCompareSchemeEnum.getEnum(schemeid).getConfig();

		result = new DataCompareResult();
		result.setResultId(resultid);
		result.setSchemeId(schemeid);
	}

	public DataCompareSchemeConfig getConfig() {
		return config;
	}


}

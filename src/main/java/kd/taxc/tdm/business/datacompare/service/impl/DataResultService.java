package kd.taxc.tdm.business.datacompare.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;
import kd.taxc.tdm.business.datacompare.service.IDataResultService;

/**
 * Template for saving one task's comparison output. saveResult streams the calculated DataSet,
 * turns each Row into a parameter array with rowToObj, and passes the arrays to saveDetail in
 * batches. The subclass hooks run in a fixed order: deleteOldData only for retries, then
 * initTotal, then the detail batches, then saveTotal.
 */
public abstract class DataResultService<T extends DataCompareContext> implements IDataResultService<T> {

	private static final Log logger = LogFactory.getLog(DataResultService.class);

	@Override
	public void saveResult(DataSet calResult, T context) {
		// On a retry, the rows of the earlier comparison are removed before anything new is
		// written.
		if (context.isRetry()) {
			deleteOldData(context);
		}
		initTotal(context);

		List<Object[]> paramList = new ArrayList<>(getBatchSize());
		Row row = null;
		while (calResult.hasNext()) {
			row = calResult.next();
			paramList.add(rowToObj(row, context));
			// A batch is written once it reaches exactly getBatchSize rows. With 12,000 rows and
			// the default of 5,000, the loop writes two batches of 5,000 and the tail check writes
			// the remaining 2,000.
			if (paramList.size() == getBatchSize()) {
				saveDetail(paramList, context);
				paramList.clear();
			}
		}

		// An empty DataSet never calls saveDetail, but initTotal and saveTotal still run.
		if (paramList.size() > 0) {
			saveDetail(paramList, context);
		}

		saveTotal(context);
	}

	/**
	 * 如果是重试任务需要删除上一次的比对结果
	 *
	 * @param context
	 */
	protected abstract void deleteOldData(T context);

	/**
	 * 初始化合计
	 *
	 * @param context
	 */
	protected abstract void initTotal(T context);

	public abstract Object[] rowToObj(Row row, T context);

	/**
	 * 保存明细
	 *
	 * @param paramList
	 * @param context
	 */
	protected abstract void saveDetail(List<Object[]> paramList, T context);

	/**
	 * 保存合计
	 *
	 * @param context
	 */
	protected abstract void saveTotal(T context);

	/**
	 * 批量保存字大小，默认是5000条
	 *
	 * @return
	 */
	protected int getBatchSize() {
		return 5000;
	}

	/**
	 * Treats a missing amount as zero, so sums and comparisons need no null checks.
	 */
	protected BigDecimal isNullToZero(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}

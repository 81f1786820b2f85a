/*
 * Drives a data compare run and keeps its stored results current. submitDataCompareJob first saves
 * a tdm_dc_result row in state "C" and puts its id into the params as "resultid", then dispatches
 * a realtime scheduler job that runs DataCompareTask. Each batch context gets a tdm_dc_resultlog
 * row from saveResultLog, so the log must exist before updateResultLogState can load it.
 * updateResultFinish then writes the final state of the result with direct SQL, summing the log
 * counts when batches ran. Other helpers queue retry and delete jobs, run Callables on a shared
 * pool, and build account DTOs that tie each general-ledger or tax account to its root account by
 * longnumber prefix.
 */
package kd.taxc.tdm.business.datacompare;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tdm.business.datacompare.context.DataCompareContext;
import kd.taxc.tdm.business.datacompare.enums.ResultLogStateEnum;
import kd.taxc.tdm.business.datacompare.enums.ResultStateEnum;
import kd.taxc.tdm.business.datacompare.model.DataCompareResult;
import kd.taxc.tdm.business.datacompare.model.FiAccountDTO;
import kd.taxc.tdm.business.datacompare.model.TaxAccountDTO;
import kd.taxc.tdm.business.datacompare.threadpools.ThreadPoolsUtils;
import kd.taxc.tdm.common.util.StringUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DataCompareBizBusiness {

    private final static Log logger = LogFactory.getLog(DataCompareBizBusiness.class);

    /**
     * <p>
     * 数据比对任务提交
     * </p>
     *
     * @return String 返回任务ID
     */
    public static String submitDataCompareJob(Map<String, Object> params) {
        //保存结果信息
        DynamicObject result = saveResult(params);
        // The id is set before the save, so it is readable here. It must be in the params before
        // setParams so the task can find its result row.
        params.put("resultid", result.getLong("id"));

        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);
        job.setName(ResManager.loadKDString("数据比对任务", "DataCompareBizBusiness_0", "taxc-tdm-business"));
        job.setTaskClassname("kd.taxc.tdm.business.datacompare.task.DataCompareTask");
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        // Every dispatch uses a fresh random id, so resubmitting the same params creates a
        // separate job.
        job.setId(UUID.randomUUID().toString());
        job.setParams(params);
        logger.info("【涉税数据比对】submitDataCompareJob JobClient dispatch");
        // Returns the id that JobClient.dispatch gives back; the javadoc above calls it the task
        // id.
        return JobClient.dispatch(job);
    }

    /**
     * <p>
     * 保存结果
     * </p>
     *
     * @param params
     * @return DynamicObject
     */
    private static DynamicObject saveResult(Map<String, Object> params) {
        // The cast requires "schemeid" to be a Long. A boxed Integer in the map would throw
        // ClassCastException.
        Long schemeid = (Long) params.get("schemeid");
        Long id = DB.genLongId("t_tdm_dc_result");
        DynamicObject result = BusinessDataServiceHelper.newDynamicObject("tdm_dc_result");
        result.set("id", id);
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(schemeid, "tdm_dc_scheme");
        result.set("scheme", scheme);
        result.set("state", "C");
        result.set("starttime", new Date());
        result.set("creator", RequestContext.get().getCurrUserId());
        // The params are serialized here, before the caller adds "resultid", so the stored JSON
        // never contains the result id.
        result.set("datarange_tag", SerializationUtils.toJsonString(params));
        result.set("billstatus", "A");
        // Uses the save operation here, while the log and state updates below use plain save.
        SaveServiceHelper.saveOperate("tdm_dc_result", new DynamicObject[] {result}, OperateOption.create());
        return result;
    }

    /**
     * <p>
     * 保存比对结果日志
     * </p>
     *
     * @param contextList
     */
    public static void saveResultLog(List<? extends DataCompareContext> contextList) {
        // An empty list returns before any ids are generated. A null list throws
        // NullPointerException.
        if (contextList.size() == 0)
            return;
        // One id is reserved per context. Index i ties ids[i] to contextList.get(i).
        long[] ids = DB.genLongIds("t_tdm_dc_resultlog", contextList.size());
        DataCompareContext context = null;
        List<DynamicObject> resultLogList = new ArrayList<>(contextList.size());
        for (int i = 0, size = contextList.size(); i < size; i++) {
            context = contextList.get(i);
            // The id is written back into the caller's context object. This happens before
            // paramToObject, so the serialized datarange_tag includes it, and updateResultLogState
            // later loads the row by it.
            context.setLogId(ids[i]);
            resultLogList.add(DataCompareBizBusiness.paramToObject(context));
        }
        // All log rows are saved in one batch call.
        SaveServiceHelper.save(resultLogList.toArray(new DynamicObject[resultLogList.size()]));
    }

    /**
     * <p>
     * 更新比对结果日志
     * </p>
     *
     * @param compareParam
     * @param state
     */
    public static void updateResultLogState(DataCompareContext compareParam, ResultLogStateEnum state) {
        // Works only for contexts that went through saveResultLog, since that call assigned the
        // log id.
        DynamicObject result = BusinessDataServiceHelper.loadSingle(compareParam.getLogId(), "tdm_dc_resultlog");
        result.set("state", state.getValue());
        // RUN stamps the start time, and SUCCESS or FAIL stamp the end time. Any other state
        // changes only the state and the counts.
        if (ResultLogStateEnum.RUN.getValue().equalsIgnoreCase(state.getValue())) {
            result.set("starttime", new Date());
        } else if (ResultLogStateEnum.SUCCESS.getValue().equalsIgnoreCase(state.getValue())
                || ResultLogStateEnum.FAIL.getValue().equalsIgnoreCase(state.getValue())) {
            result.set("endtime", new Date());
        }
        // The counts are copied from the context on every call, overwriting the previous values
        // rather than adding to them.
        result.set("source_count", compareParam.getSource_count());
        result.set("tar_count", compareParam.getTar_count());
        result.set("tar_noexistcount", compareParam.getTar_noexistcount());
        result.set("tar_diffcount", compareParam.getTar_diffcount());
        result.set("success_count", compareParam.getSuccess_count());
        SaveServiceHelper.save(new DynamicObject[] {result});
    }

    /**
     * Builds a new log row in state "C" with all counts at zero. The whole context, including its
     * log id, is kept as JSON.
     */
    private static DynamicObject paramToObject(DataCompareContext context) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("tdm_dc_resultlog");
        obj.set("id", context.getLogId());
        obj.set("resultid", context.getResultId());
        obj.set("state", "C");
        obj.set("source_count", 0);
        obj.set("tar_count", 0);
        obj.set("tar_noexistcount", 0);
        obj.set("tar_diffcount", 0);
        obj.set("success_count", 0);
        obj.set("datarange_tag", SerializationUtils.toJsonString(context));
        return obj;
    }

    /**
     * <p>
     * 更新比对结果
     * </p>
     *
     * @param id
     * @param state
     * @param errormsg
     */
    public static void updateResultState(Long id, ResultStateEnum state, String errormsg) {
        // The end time is stamped only when an error message is given. A state change without a
        // message leaves the end time untouched.
        DynamicObject result = BusinessDataServiceHelper.loadSingle(id, "tdm_dc_result");
        result.set("state", state.getValue());
        if (StringUtil.isNotEmpty(errormsg)) {
            result.set("errormsg_tag", errormsg);
            result.set("endtime", new Date());
        }
        SaveServiceHelper.save(new DynamicObject[] {result});
    }

    /**
     * <p>
     * 比对结果数据处理完成后 更新比对结果
     * </p>
     *
     * @param result
     */
    public static void updateResultFinish(DataCompareResult result) {
        // Three outcomes. If any exception was collected, the run is marked failed with the first
        // message. If the executor count is zero, it is marked successful. Otherwise the counts of
        // all its log rows are summed to decide the state.
        if (result.getExceptionList().size() > 0) {
            // 任务执行失败
            String state = ResultLogStateEnum.FAIL.getValue();
            result.setState(state);
            // Only the first entry is stored, and it is cast to String, so entries in the
            // exception list must be strings.
            String errorMsg = (String) result.getExceptionList().get(0);
            StringBuilder updateSql = new StringBuilder();
            // Raw SQL on the taxc route writes the columns directly without loading the entity.
            // now() is evaluated by the database.
            updateSql.append(" update t_tdm_dc_result set fstate=?,ferrormsg_tag=?,fendtime=now()");
            updateSql.append(" where fid = ?");
            DB.execute(DBRoute.of("taxc"), updateSql.toString(), new Object[] {state, errorMsg, result.getResultId()});
        } else if (result.getExecutorCount() == 0) {
            // 执行线程数是0, 任务全部成功
            String state = ResultStateEnum.SUCCESS.getValue();
            result.setState(state);
            StringBuilder updateSql = new StringBuilder();
            updateSql.append(" update t_tdm_dc_result set fstate=?,fendtime=now(),ferrormsg_tag=null");
            updateSql.append(" where fid = ?");
            DB.execute(DBRoute.of("taxc"), updateSql.toString(), new Object[] {state, result.getResultId()});
        } else {
            // 任务分批执行中, 需要校验任务执行的情况
            StringBuilder selectSql = new StringBuilder();
            // A plain SUM with no GROUP BY yields one row, so at most one read below is needed.
            selectSql.append(" select  sum(fsource_count) fsource_count, ");
            selectSql.append("         sum(ftar_noexistcount) ftar_noexistcount, ");
            selectSql.append("         sum(ftar_diffcount) ftar_diffcount,");
            selectSql.append("         sum(ftar_count) ftar_count,");
            selectSql.append("         sum(fsuccess_count) fsuccess_count");
            selectSql.append(" from  ").append("t_tdm_dc_resultlog").append(" where fresultid = ?  ");
            int source_count = 0;
            int tar_noexistcount = 0;
            int tar_diffcount = 0;
            int tar_count = 0;
            int success_count = 0;
            try (DataSet dataSet = DB.queryDataSet(DataCompareDataBusiness.class.getName(), DBRoute.of("taxc"), selectSql.toString(), new Object[] {result.getResultId()})) {
                if (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    source_count = row.getInteger("fsource_count");
                    tar_noexistcount = row.getInteger("ftar_noexistcount");
                    tar_diffcount = row.getInteger("ftar_diffcount");
                    tar_count = row.getInteger("ftar_count");
                    success_count = row.getInteger("fsuccess_count");
                }
            }
            String state;

            // No missing and no differing target rows means SUCCESS, even if success_count is 0.
            // For example, diffcount 3 with success 10 gives PART, and diffcount 3 with success 0
            // gives NO.
            if (tar_noexistcount == 0 && tar_diffcount == 0) {
                state = ResultStateEnum.SUCCESS.getValue();
            } else if (success_count > 0) {
                state = ResultStateEnum.PART.getValue();
            } else {
                state = ResultStateEnum.NO.getValue();
            }
            // 更新执行结果
            result.setState(state);
            result.setSource_count(source_count);
            result.setTar_noexistcount(tar_noexistcount);
            result.setTar_diffcount(tar_diffcount);
            result.setTar_count(tar_count);
            result.setSuccess_count(success_count);

            StringBuilder updateSql = new StringBuilder();
            // The error message is cleared, so a run that failed earlier and now finishes keeps no
            // stale message.
            updateSql.append(" update t_tdm_dc_result set fsource_count = ?,ftar_noexistcount=?,ftar_diffcount=?,ftar_count=?,fsuccess_count=?,fstate=?,fendtime=now(),ferrormsg_tag=null");
            updateSql.append(" where fid = ?");
            DB.execute(DBRoute.of("taxc"), updateSql.toString(), new Object[] {source_count, tar_noexistcount, tar_diffcount, tar_count, success_count, state, result.getResultId()});
        }
    }

    /**
     * <p>
     * 失败结果重试任务提交
     * </p>
     *
     * @return String 返回任务ID
     */
    public static String submitResultRetryJob(Map<String, Object> params) {
        // Unlike submitDataCompareJob, no result row is created. The params go to
        // DataCompareRetryTask unchanged.
        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);
        job.setName(ResManager.loadKDString("数据比对重试任务", "DataCompareBizBusiness_2", "taxc-tdm-business"));
        job.setTaskClassname("kd.taxc.tdm.business.datacompare.task.DataCompareRetryTask");
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setId(UUID.randomUUID().toString());
        job.setParams(params);
        logger.info("【涉税数据比对】submitResultRetryJob JobClient dispatch");
        return JobClient.dispatch(job);
    }

    /**
     * <p>
     * 比对结果删除任务提交
     * </p>
     * 
     * @param params
     * @return String 返回任务ID
     */
    public static String submitResultDeleteJob(Map<String, Object> params) {
        // Params are passed unchanged to DataCompareDeleteTask.
        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);
        job.setName(ResManager.loadKDString("数据比对结果删除任务", "DataCompareBizBusiness_1", "taxc-tdm-business"));
        job.setTaskClassname("kd.taxc.tdm.business.datacompare.task.DataCompareDeleteTask");
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setId(UUID.randomUUID().toString());
        job.setParams(params);
        logger.info("【涉税数据比对】submitResultDeleteJob JobClient dispatch");
        return JobClient.dispatch(job);
    }

    /**
     * <p>
     * 提交异步任务
     * </p>
     *
     * @param call
     * @return Future<Object>
     */
    public static Future<Object> submitFuture(Callable call) {
        // The raw Callable is handed to the shared ThreadPoolsUtils pool.
        return ThreadPoolsUtils.submit(call);
    }

    /**
     * <p>
     * 获取异步返回值
     * </p>
     *
     * @param futrue
     * @return Object
     */
    public static Object getFutureValue(Future<Object> futrue) {
        try {
            // Blocks until the task ends. On interruption or a task exception the error is logged,
            // the interrupt is kept and the error is thrown on to the caller.
            return futrue.get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error("【涉税数据比对】获取结果出错：", ExceptionUtils.getExceptionStackTraceMessage(e));
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new KDBizException(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
    }

    /**
     * <p>
     * 等待异步任务完成
     * </p>
     *
     * @param futrueList
     */
    public static void waitFuture(List<Future<Object>> futrueList) {
        // Waits on each future in list order and discards the results. A failure is logged and
        // skipped, so the method returns only after every future has finished or failed.
        futrueList.forEach(v -> {
            try {
                v.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error("【涉税数据比对】获取结果出错：", ExceptionUtils.getExceptionStackTraceMessage(e));
            }
        });
    }

    /** 获取总账科目列表 **/
    public static FiAccountDTO getFiAccountData(Long orgId, Long accountTableId, Date endDate, List<String> rootAccountNubmers) {
        // The general-ledger accounts are read for the org, the account table and the end date,
        // then reshaped into the DTO.
        DynamicObjectCollection accounts = DataCompareDataBusiness.getAccountList(orgId, accountTableId, endDate);
        return fiAccountCollToAccountDto(accounts, rootAccountNubmers);
    }

    /** 获取税务科目列表 **/
    public static TaxAccountDTO getTaxAccountData(Long orgId, List<String> rootAccountNubmers) {
        DynamicObjectCollection accounts = DataCompareDataBusiness.getTaxAccountList(orgId);
        return taxAccountCollToAccountDto(accounts, rootAccountNubmers);
    }

    /** 总账科目数据转换成科目DTO **/
    private static FiAccountDTO fiAccountCollToAccountDto(DynamicObjectCollection accounts, List<String> rootNumbers) {
        // General-ledger roots are accounts whose parent id is 0. If rootNumbers is given, the
        // list is narrowed to the intersection in the collection's order: roots [1001,1002,2001]
        // with rootNumbers [1002,9999] give [1002].
        List<String> rootAccountNumbers = accounts.stream().filter(v -> v.getLong("parent.id") == 0L).map(v -> v.getString("number")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(rootNumbers)) {
            rootAccountNumbers.retainAll(rootNumbers);
        }
        List<String> accountNumbers = new ArrayList<>(50);
        List<Long> accountIds = new ArrayList<>(50);
        Map<String, DynamicObject> accountRootMap = new HashMap<>(50);
        Map<String, DynamicObject> accountMap = new HashMap<>(50);
        Map<Long, DynamicObject> accountIdMap = new HashMap<>(50);
        String rootAccountNumber = null;
        // Every account goes into the id and number maps. Only accounts under a selected root are
        // added to the id list, the number list and the root map.
        for (DynamicObject account : accounts) {
            accountIdMap.put(account.getLong("id"), account);
            accountMap.put(account.getString("number"), account);
            rootAccountNumber = getRootAcountNumber(account, rootAccountNumbers);
            if (StringUtils.isNotBlank(rootAccountNumber)) {
                accountIds.add(account.getLong("id"));
                // The root is looked up among the accounts seen so far. It is found only if it
                // came earlier in the collection than this account, or is this account itself;
                // otherwise null is stored.
                accountRootMap.put(account.getString("number"), accountMap.get(rootAccountNumber));
                accountNumbers.add(account.getString("number"));
            }
        }
        FiAccountDTO accountDto = new FiAccountDTO();
        accountDto.setRootAccountNumbers(rootAccountNumbers);
        accountDto.setAccountIds(accountIds);
        accountDto.setAccountNumberMap(accountMap);
        accountDto.setAccountIdMap(accountIdMap);
        accountDto.setAccountNumbers(accountNumbers);
        accountDto.setAccountRootNumberMap(accountRootMap);
        return accountDto;
    }

    /** 税务科目数据转换成科目DTO **/
    private static TaxAccountDTO taxAccountCollToAccountDto(DynamicObjectCollection accounts, List<String> rootNumbers) {
        // Tax roots are accounts whose parent id is null, empty or only spaces, which matches the
        // single-space parent id used by queryChildNode.
        List<String> rootAccountNumbers = accounts.stream().filter(v -> (StringUtils.isEmpty(v.getString("parent.id")) || StringUtils.isEmpty(v.getString("parent.id").trim()))).map(v -> v.getString("number"))
            .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(rootNumbers)) {
            rootAccountNumbers.retainAll(rootNumbers);
        }
        List<String> accountIds = new ArrayList<>(50);
        List<String> accountNumbers = new ArrayList<>(50);
        Map<String, DynamicObject> accountRootMap = new HashMap<>(50);
        Map<String, DynamicObject> accountMap = new HashMap<>(50);
        String rootAccountNumber = null;
        for (DynamicObject account : accounts) {
            accountMap.put(account.getString("number"), account);
            rootAccountNumber = getRootAcountNumber(account, rootAccountNumbers);
            if (StringUtils.isNotBlank(rootAccountNumber)) {
                // As in the ledger version, the root object comes from accounts already seen, so a
                // root listed after its descendants maps to null.
                accountRootMap.put(account.getString("number"), accountMap.get(rootAccountNumber));
                accountNumbers.add(account.getString("number"));
                // Tax account ids are kept as strings, unlike the Long ids of ledger accounts.
                accountIds.add(account.getString("id"));
            }
        }
        TaxAccountDTO accountDto = new TaxAccountDTO();
        accountDto.setRootAccountNumbers(rootAccountNumbers);
        accountDto.setAccountIds(accountIds);
        accountDto.setAccountNumberMap(accountMap);
        accountDto.setAccountNumbers(accountNumbers);
        accountDto.setAccountRootNumberMap(accountRootMap);
        return accountDto;
    }

    /** 获取科目的根级科目编码 **/
    public static String getRootAcountNumber(DynamicObject account, List<String> rootAccountNumbers) {
        // An empty or null longnumber gives null, and the account is left out by both DTO
        // builders.
        String longnumber = account.getString("longnumber");
        if (StringUtils.isNotEmpty(longnumber)) {
            String rootAccountNumber = null;
            for (int i = 0, size = rootAccountNumbers.size(); i < size; i++) {
                rootAccountNumber = rootAccountNumbers.get(i);
                // This is a plain text prefix test, and the first root in list order wins. For
                // example, longnumber "1002.01" with roots [1001,1002] gives "1002".
                if (longnumber.indexOf(rootAccountNumber) == 0) {
                    return rootAccountNumber;
                }
            }
        }
        // Null means no selected root starts this account's longnumber.
        return null;
    }
}

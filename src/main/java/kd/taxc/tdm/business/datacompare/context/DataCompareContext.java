/*
 * Base context shared by the balance and voucher comparisons. It carries the log, result and
 * scheme ids of a run, the int counters written to its log, and a retry flag. All counters start
 * at zero and change only through their setters, so callers add to them by reading a value, adding
 * to it and setting it back.
 */
package kd.taxc.tdm.business.datacompare.context;

/**
 * 当前保存查询对比的上下文
 */
public class DataCompareContext {

    /**
     * 执行日志id
     */
    private Long logId;
    /**
     * 执行结果id
     */
    private Long resultId;

    /**
     * 方案Id
     */
    private Long schemeId;


    //======================日志信息=======================
    /**
     * 同步总数量
     */
    private int source_count = 0;
    /**
     * 比对总数量
     */
    private int tar_count = 0;

    /**
     * 目标不存在(缺失)数量
     */
    private int tar_noexistcount = 0;

    /**
     * 目标存在却不一致数量
     */
    private int tar_diffcount = 0;
    /**
     * 成功数量
     */
    private int success_count = 0;

    /**
     * 是否是重试
     */
    private boolean isRetry = false;

    public Long getResultId() {
        // The ids are Long and stay null until their setters run.
        return resultId;
    }

    public void setResultId(Long resultId) {
        this.resultId = resultId;
    }

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public int getSource_count() {
        return source_count;
    }

    public void setSource_count(int source_count) {
        this.source_count = source_count;
    }

    public int getTar_count() {
        return tar_count;
    }

    public void setTar_count(int tar_count) {
        this.tar_count = tar_count;
    }

    public int getTar_noexistcount() {
        return tar_noexistcount;
    }

    public void setTar_noexistcount(int tar_noexistcount) {
        this.tar_noexistcount = tar_noexistcount;
    }

    public int getTar_diffcount() {
        return tar_diffcount;
    }

    public void setTar_diffcount(int tar_diffcount) {
        this.tar_diffcount = tar_diffcount;
    }

    public int getSuccess_count() {
        return success_count;
    }

    public void setSuccess_count(int success_count) {
        this.success_count = success_count;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        // The flag stays false unless a caller sets it.
        isRetry = retry;
    }
}

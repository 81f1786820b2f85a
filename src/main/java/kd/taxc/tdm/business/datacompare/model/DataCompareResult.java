/*
 * Carries the state and counters of one comparison run, together with a list of exception
 * messages. All fields are plain mutable properties with getters and setters. The exception list
 * is a CopyOnWriteArrayList, so adding to it while other code iterates or adds does not throw a
 * ConcurrentModificationException. The int counters have no synchronization of their own.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description 数据校验结果
 */
public class DataCompareResult {
    private Long resultId = null;
    private Long schemeId = null;
    private String state = null;

    /**
     * All counters start at zero and only change through their setters. This class never derives
     * one count from another.
     */
    private int executorCount = 0; // 执行数
    private int source_count = 0; // 总条数
    private int tar_noexistcount = 0; // 目标账套没有数据的数量
    private int tar_diffcount = 0; // 目标账套不一致数量
    private int tar_count = 0; // 校验差异总数
    private int success_count = 0; // 校验成功数

    /**
     * Copy-on-write makes each add copy the whole array, which suits a list that is appended to
     * rarely and read afterwards.
     */
    private List<String> exceptionList = new CopyOnWriteArrayList<>();

    public Long getResultId() {
        return resultId;
    }

    public void setResultId(Long resultId) {
        this.resultId = resultId;
    }

    public List<String> getExceptionList() {
        return exceptionList;
    }

    /**
     * Replaces the list outright, so the copy-on-write behaviour only lasts if the caller passes a
     * list of that kind.
     */
    public void setExceptionList(List<String> exceptionList) {
        this.exceptionList = exceptionList;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSource_count() {
        return source_count;
    }

    public void setSource_count(int source_count) {
        this.source_count = source_count;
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

    public int getTar_count() {
        return tar_count;
    }

    public void setTar_count(int tar_count) {
        this.tar_count = tar_count;
    }

    public int getSuccess_count() {
        return success_count;
    }

    public void setSuccess_count(int success_count) {
        this.success_count = success_count;
    }

    public int getExecutorCount() {
        return executorCount;
    }

    public void setExecutorCount(int executorCount) {
        this.executorCount = executorCount;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }
}

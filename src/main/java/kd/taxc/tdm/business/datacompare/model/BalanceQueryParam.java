/*
 * What BalanceServiceHelper.getBalance reads: org, book type, account table and period, the
 * balance fields to return, the fields to group by (every other selected field is summed) and the
 * accounts. The balance data carries no assist-accounting dimension, so only the account of each
 * account/assist-group pair is kept.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.util.ArrayList;
import java.util.List;

public class BalanceQueryParam {
    private Long orgId;
    private Long bookTypeId;
    private Long accountTableId;
    private Long periodId;
    private List<String> selectors = new ArrayList<>(10);
    private List<String> groupBys = new ArrayList<>(10);
    private List<Long> accountIds = new ArrayList<>(50);

    public void addSelector(String selector) {
        selectors.add(selector);
    }

    public void addGroupBy(String groupBy) {
        groupBys.add(groupBy);
    }

    public void setAccountAssgrp(Long accountId, Object assgrp) {
        accountIds.add(accountId);
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public List<String> getSelectors() {
        return selectors;
    }

    public List<String> getGroupBys() {
        return groupBys;
    }

    public List<Long> getAccountIds() {
        return accountIds;
    }
}

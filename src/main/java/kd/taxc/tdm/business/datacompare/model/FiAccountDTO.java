/*
 * General-ledger accounts (bd_accountview) of one org and account table valid on a date, narrowed
 * to the selected root accounts. Ledger account ids are Long, and every account is also kept by
 * id.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FiAccountDTO {
    private List<String> rootAccountNumbers;
    /** Ids and numbers of the accounts under a kept root. */
    private List<Long> accountIds;
    private List<String> accountNumbers;
    /** Every account by number and by id. */
    private Map<String, DynamicObject> accountNumberMap;
    private Map<Long, DynamicObject> accountIdMap;
    /** Account number of an account under a kept root to its root account. */
    private Map<String, DynamicObject> accountRootNumberMap;

    public List<String> getRootAccountNumbers() {
        return rootAccountNumbers;
    }

    public void setRootAccountNumbers(List<String> rootAccountNumbers) {
        this.rootAccountNumbers = rootAccountNumbers;
    }

    public List<Long> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(List<Long> accountIds) {
        this.accountIds = accountIds;
    }

    public List<String> getAccountNumbers() {
        return accountNumbers;
    }

    public void setAccountNumbers(List<String> accountNumbers) {
        this.accountNumbers = accountNumbers;
    }

    public Map<String, DynamicObject> getAccountNumberMap() {
        return accountNumberMap;
    }

    public void setAccountNumberMap(Map<String, DynamicObject> accountNumberMap) {
        this.accountNumberMap = accountNumberMap;
    }

    public Map<Long, DynamicObject> getAccountIdMap() {
        return accountIdMap;
    }

    public void setAccountIdMap(Map<Long, DynamicObject> accountIdMap) {
        this.accountIdMap = accountIdMap;
    }

    public Map<String, DynamicObject> getAccountRootNumberMap() {
        return accountRootNumberMap;
    }

    public void setAccountRootNumberMap(Map<String, DynamicObject> accountRootNumberMap) {
        this.accountRootNumberMap = accountRootNumberMap;
    }
}

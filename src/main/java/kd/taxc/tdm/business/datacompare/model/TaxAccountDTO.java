/*
 * Tax accounts (tdm_account) of one org, narrowed to the selected root accounts. Tax account ids
 * are text.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxAccountDTO {
    /** Root account numbers kept after narrowing to the selected roots. */
    private List<String> rootAccountNumbers;
    /** Ids and numbers of the accounts under a kept root. */
    private List<String> accountIds;
    private List<String> accountNumbers;
    /** Every account by number. */
    private Map<String, DynamicObject> accountNumberMap;
    /** Account number of an account under a kept root to its root account. */
    private Map<String, DynamicObject> accountRootNumberMap;

    public List<String> getRootAccountNumbers() {
        return rootAccountNumbers;
    }

    public void setRootAccountNumbers(List<String> rootAccountNumbers) {
        this.rootAccountNumbers = rootAccountNumbers;
    }

    public List<String> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(List<String> accountIds) {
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

    public Map<String, DynamicObject> getAccountRootNumberMap() {
        return accountRootNumberMap;
    }

    public void setAccountRootNumberMap(Map<String, DynamicObject> accountRootNumberMap) {
        this.accountRootNumberMap = accountRootNumberMap;
    }
}

/*
 * Holds the state of one balance comparison for a single organization, book type and period, on
 * top of the ids and log counters inherited from DataCompareContext. Callers fill the fields
 * through setters, then look accounts up by number with getAccountByNumber and
 * getAccountRootByNumber. Both lookups search the finance account DTO first and the tax account
 * DTO second, so both DTOs must be set before either is called. Fetched amounts collect in
 * balanceSumMap under String keys. Getters return the held lists and map themselves, not copies.
 */
package kd.taxc.tdm.business.datacompare.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.tdm.business.datacompare.model.BalanceSumVO;
import kd.taxc.tdm.business.datacompare.model.FiAccountDTO;
import kd.taxc.tdm.business.datacompare.model.TaxAccountDTO;

/**
 * 当前保存查询对比的上下文
 */
public class BalanceCompareContext extends DataCompareContext {

    /**
     * 核算组织Id
     */
    private Long orgId;
    /**
     * 会计账簿类型
     */
    private Long bookTypeId;
    /**
     * 会计期间
     */
    private Long periodId;
    /**
     * 科目表Id
     */
    private Long accountTableId;
    /**
     * 需要同步的顶级科目编码
     */
    private List<String> rootAccountNumbers = new ArrayList<>(10);


    //================日志信息==============
    private String orgName;
    /**
     * The names and period number are kept for log entries, and orgName also fills the lookup
     * error messages below.
     */
    private String bookTypeName;
    private int periodNumber;

    /**
     * 该科目表下所有顶级科目
     */
    private List<String> allRootAccountNumbers = new ArrayList<>(10);
    /**
     * 期间对象
     */
    private DynamicObject period;

    // 会计科目
    private FiAccountDTO fiAccountDto;
    //税务科目
    private TaxAccountDTO taxAccountDto;


    // 同步到的金额数据
    private Map<String, BalanceSumVO> balanceSumMap = new HashMap<>(50);


    /**
     * Finds an account by its number. The finance map is read first, so a number present in both
     * charts resolves to the finance account. If neither map has it, a KDBizException naming
     * orgName and the number is thrown instead of returning null.
     */
    public DynamicObject getAccountByNumber(String accountNumber) {
        DynamicObject dynamicObject = getFiAccountDto().getAccountNumberMap().get(accountNumber);
        if (dynamicObject == null) {
            //在税务科目表查询
            dynamicObject = getTaxAccountDto().getAccountNumberMap().get(accountNumber);
        }
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("核算组织：%1$s ，科目编码：%2$s，找不到对应科目数据","BalanceCompareParam_0","taxc-tdm-business",orgName,accountNumber));
        }
        return dynamicObject;
    }


    /**
     * Runs the same finance-then-tax search over the root-number maps, with its own message key,
     * so a missing top-level account also raises KDBizException.
     */
    public DynamicObject getAccountRootByNumber(String accountNumber) {
        DynamicObject dynamicObject = getFiAccountDto().getAccountRootNumberMap().get(accountNumber);
        if (dynamicObject == null) {
            //在税务科目表查询
            dynamicObject = getTaxAccountDto().getAccountRootNumberMap().get(accountNumber);
        }
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("核算组织：%1$s ，科目编码：%2$s，找不到对应一级科目数据","BalanceCompareParam_1","taxc-tdm-business", orgName,accountNumber));
        }
        return dynamicObject;
    }


/**
 * Getter and Setter
 */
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

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public List<String> getRootAccountNumbers() {
        // The list is returned as it is, so changes the caller makes show up in this context.
        return rootAccountNumbers;
    }

    public void setRootAccountNumbers(List<String> rootAccountNumbers) {
        this.rootAccountNumbers = rootAccountNumbers;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getBookTypeName() {
        return bookTypeName;
    }

    public void setBookTypeName(String bookTypeName) {
        this.bookTypeName = bookTypeName;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(int periodNumber) {
        this.periodNumber = periodNumber;
    }

    public Map<String, BalanceSumVO> getBalanceSumMap() {
        // Returns the live map, so amounts put into it stay in the context.
        return balanceSumMap;
    }

    public void setBalanceSumMap(Map<String, BalanceSumVO> balanceSumMap) {
        this.balanceSumMap = balanceSumMap;
    }

    public FiAccountDTO getFiAccountDto() {
        // This stays null until setFiAccountDto is called, and both lookups above need it set.
        return fiAccountDto;
    }

    public void setFiAccountDto(FiAccountDTO fiAccountDto) {
        this.fiAccountDto = fiAccountDto;
    }

    public TaxAccountDTO getTaxAccountDto() {
        // Also null until set; it is read only when the finance map misses.
        return taxAccountDto;
    }

    public void setTaxAccountDto(TaxAccountDTO taxAccountDto) {
        this.taxAccountDto = taxAccountDto;
    }

    public DynamicObject getPeriod() {
        return period;
    }

    public void setPeriod(DynamicObject period) {
        this.period = period;
    }

    public List<String> getAllRootAccountNumbers() {
        return allRootAccountNumbers;
    }

    public void setAllRootAccountNumbers(List<String> allRootAccountNumbers) {
        this.allRootAccountNumbers = allRootAccountNumbers;
    }
}

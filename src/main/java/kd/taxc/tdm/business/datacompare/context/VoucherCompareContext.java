/*
 * Holds the state of one voucher (general ledger) comparison for a single organization, book type
 * and period, on top of the ids and counters of DataCompareContext. It matches the balance context
 * field for field, except that fetched amounts go into voucherSumMap as VoucherSumVO values.
 * Lookups by account number or root number check the finance DTO and then the tax DTO, so both
 * must be set first. Each lookup throws KDBizException when neither DTO knows the number. Getters
 * hand back the held collections themselves.
 */
package kd.taxc.tdm.business.datacompare.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.taxc.tdm.business.datacompare.model.FiAccountDTO;
import kd.taxc.tdm.business.datacompare.model.TaxAccountDTO;
import kd.taxc.tdm.business.datacompare.model.VoucherSumVO;

/**
 * 当前保存总账（凭证）比对的上下文
 */
public class VoucherCompareContext extends DataCompareContext {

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
     * Kept for logs, and orgName is also written into the lookup error messages.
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
    private Map<String, VoucherSumVO> voucherSumMap = new HashMap<>(50);


    /**
     * A number found in both charts resolves to the finance account, because the tax map is read
     * only after a miss. A miss in both raises the error under message key VoucherCompareParam_0
     * instead of returning null.
     */
    public DynamicObject getAccountByNumber(String accountNumber) {
        DynamicObject dynamicObject = getFiAccountDto().getAccountNumberMap().get(accountNumber);
        if (dynamicObject == null) {
            //在税务科目表查询
            dynamicObject = getTaxAccountDto().getAccountNumberMap().get(accountNumber);
        }
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("核算组织：%1$s ，科目编码：%2$s，找不到对应科目数据","VoucherCompareParam_0", "taxc-tdm-business",orgName,accountNumber));
        }
        return dynamicObject;
    }

    /**
     * Searches only the root-level maps, in the same finance-then-tax order. A miss throws with
     * message key VoucherCompareParam_1.
     */
    public DynamicObject getAccountRootByNumber(String accountNumber) {
        DynamicObject dynamicObject = getFiAccountDto().getAccountRootNumberMap().get(accountNumber);
        if (dynamicObject == null) {
            //在税务科目表查询
            dynamicObject = getTaxAccountDto().getAccountRootNumberMap().get(accountNumber);
        }
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("核算组织：%1$s ，科目编码：%2$s，找不到对应一级科目数据","VoucherCompareParam_1","taxc-tdm-business", orgName,accountNumber));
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
        // Returned without copying, so the caller's edits change this context's list.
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

    public Map<String, VoucherSumVO> getVoucherSumMap() {
        // Live map: entries the caller adds remain in the context.
        return voucherSumMap;
    }

    public void setVoucherSumMap(Map<String, VoucherSumVO> voucherSumMap) {
        this.voucherSumMap = voucherSumMap;
    }

    public FiAccountDTO getFiAccountDto() {
        // This stays null until setFiAccountDto runs, and both lookups need it.
        return fiAccountDto;
    }

    public void setFiAccountDto(FiAccountDTO fiAccountDto) {
        this.fiAccountDto = fiAccountDto;
    }

    public TaxAccountDTO getTaxAccountDto() {
        // Null until set; it is read only after the finance map has no match.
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

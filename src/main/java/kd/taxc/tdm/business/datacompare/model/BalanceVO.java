/*
 * One compared balance row as written to t_tdm_dc_balance. toObjects gives the values in the
 * column order of the insert, with the id slot left for saveDetail to fill.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.math.BigDecimal;

/**
 * Unlike BalanceSumVO, no field has a default: an amount never set is written as null, not zero.
 */
public class BalanceVO {
    private Long resultId;
    /**
     * Stored in ftotalid, the slot right after the result id in toObjects.
     */
    private Long totalId;
    private Long orgId;
    private String accountNumber;
    private String accountName;
    /**
     * An int, so a row whose period is never set writes 0.
     */
    private int period;
    private String bookType;
    private BigDecimal debitbegin_src;
    private BigDecimal creditbegin_src;
    private BigDecimal debitbegin_dest;
    private BigDecimal creditbegin_dest;
    /**
     * Holds the value of a DataCompareStateEnum constant, "0" or "1".
     */
    private String state;
    /**
     * Holds the value of a DataCompareDiffTypeEnum constant, "A", "B" or "C", or the blank code
     * that a matching row carries.
     */
    private String difftype;

    /** fid,fresultid,ftotalid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype,fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate,fdifftype */
    public Object[] toObjects() {
        // Fourteen values; position 0 is null for saveDetail to fill with the id, and the rest
        // follow the column list above in order, which VoucherVO splits after the eighth value to
        // insert its two voucher columns.
        return new Object[] {null, resultId, totalId, orgId, accountNumber, accountName, period, bookType,
                debitbegin_src, creditbegin_src, debitbegin_dest, creditbegin_dest, state, difftype};
    }

    public void setResultId(Long resultId) {
        this.resultId = resultId;
    }

    public void setTotalId(Long totalId) {
        this.totalId = totalId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public BigDecimal getDebitbegin_src() {
        return debitbegin_src;
    }

    public void setDebitbegin_src(BigDecimal debitbegin_src) {
        this.debitbegin_src = debitbegin_src;
    }

    public BigDecimal getCreditbegin_src() {
        return creditbegin_src;
    }

    public void setCreditbegin_src(BigDecimal creditbegin_src) {
        this.creditbegin_src = creditbegin_src;
    }

    public BigDecimal getDebitbegin_dest() {
        return debitbegin_dest;
    }

    public void setDebitbegin_dest(BigDecimal debitbegin_dest) {
        this.debitbegin_dest = debitbegin_dest;
    }

    public BigDecimal getCreditbegin_dest() {
        return creditbegin_dest;
    }

    public void setCreditbegin_dest(BigDecimal creditbegin_dest) {
        this.creditbegin_dest = creditbegin_dest;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Read back after the compare so the difference code set on this row can be checked.
     */
    public String getDifftype() {
        return difftype;
    }

    public void setDifftype(String difftype) {
        this.difftype = difftype;
    }
}

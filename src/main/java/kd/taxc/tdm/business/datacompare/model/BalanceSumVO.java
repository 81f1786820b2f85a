/*
 * The summary of one root account in a compare batch, as written to t_tdm_dc_balancesum. The
 * amounts start at zero and are added to row by row; hasDetail tells whether any row reached it.
 */
package kd.taxc.tdm.business.datacompare.model;

import java.math.BigDecimal;

public class BalanceSumVO {
    private Long id;
    private Long resultId;
    private Long orgId;
    private String accountNumber;
    private String accountName;
    /**
     * An int, so a summary whose period is never set writes 0.
     */
    private int period;
    private String bookType;
    /**
     * All four amounts start at zero so they can be added to row by row without null checks.
     */
    private BigDecimal debitbegin_src = BigDecimal.ZERO;
    private BigDecimal creditbegin_src = BigDecimal.ZERO;
    private BigDecimal debitbegin_dest = BigDecimal.ZERO;
    private BigDecimal creditbegin_dest = BigDecimal.ZERO;
    /**
     * Holds the value of a DataCompareStateEnum constant, "0" or "1"; it stays null until set.
     */
    private String state;
    /**
     * False until set, so a root account that no row reached keeps false and its zero amounts.
     */
    private boolean hasDetail;

    /** fid,fresultid,forgid,faccountnumber,faccountname,fperiodnumber,faccountbookstype,fdebitbegin_src,fcreditbegin_src,fdebitbegin_dest,fcreditbegin_dest,fstate */
    public Object[] toObjects() {
        // Twelve values with the id first, in the order of the column list above; unlike
        // BalanceVO, the id slot carries this object's own id.
        return new Object[] {id, resultId, orgId, accountNumber, accountName, period, bookType,
                debitbegin_src, creditbegin_src, debitbegin_dest, creditbegin_dest, state};
    }

    /**
     * The id that toObjects writes first; it must be set before the row is inserted or the id
     * column gets null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setResultId(Long resultId) {
        this.resultId = resultId;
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
     * Reports whether any row reached this root account since the last setHasDetail call.
     */
    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }
}

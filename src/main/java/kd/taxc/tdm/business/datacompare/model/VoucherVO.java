/*
 * One compared voucher entry as written to t_tdm_dc_voucher: the balance row's values plus the
 * voucher code and row, in the column order of the insert.
 */
package kd.taxc.tdm.business.datacompare.model;

public class VoucherVO extends BalanceVO {
    private String vouchercode;
    private String voucherrow;

    /** fid,...,faccountbookstype,fvouchercode,fvoucherrow,fdebitbegin_src,...,fstate,fdifftype */
    @Override
    public Object[] toObjects() {
        Object[] balance = super.toObjects();
        Object[] objects = new Object[balance.length + 2];
        System.arraycopy(balance, 0, objects, 0, 8);
        objects[8] = vouchercode;
        objects[9] = voucherrow;
        System.arraycopy(balance, 8, objects, 10, balance.length - 8);
        return objects;
    }

    public void setVouchercode(String vouchercode) {
        this.vouchercode = vouchercode;
    }

    public void setVoucherrow(String voucherrow) {
        this.voucherrow = voucherrow;
    }
}

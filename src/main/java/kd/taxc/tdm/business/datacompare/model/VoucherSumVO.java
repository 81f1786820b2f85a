/*
 * The summary of one root account in a voucher compare batch, as written to t_tdm_dc_vouchersum:
 * the balance summary's values plus the source and target entry counts.
 */
package kd.taxc.tdm.business.datacompare.model;

public class VoucherSumVO extends BalanceSumVO {
    private int source_count = 0;
    private int tar_count = 0;

    /** the balance summary columns, then fsource_count,ftar_count */
    @Override
    public Object[] toObjects() {
        Object[] sum = super.toObjects();
        Object[] objects = java.util.Arrays.copyOf(sum, sum.length + 2);
        objects[sum.length] = source_count;
        objects[sum.length + 1] = tar_count;
        return objects;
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
}

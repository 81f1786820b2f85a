/*
 * States of one batch of a compare run (t_tdm_dc_resultlog.fstate). CREATE and FAIL rows are the
 * ones a retry runs again.
 */
package kd.taxc.tdm.business.datacompare.enums;

public enum ResultLogStateEnum {
    CREATE("C"),
    RUN("R"),
    SUCCESS("S"),
    FAIL("F");

    private final String value;

    ResultLogStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

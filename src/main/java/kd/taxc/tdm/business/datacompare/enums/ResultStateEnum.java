/*
 * States of a compare result (t_tdm_dc_result.fstate). "C" (created) is written by saveResult and,
 * with RUN, counts as a result still on the way.
 */
package kd.taxc.tdm.business.datacompare.enums;

public enum ResultStateEnum {
    RUN("R"),
    /** No missing and no differing target rows. */
    SUCCESS("S"),
    /** Differences found, but some rows matched. */
    PART("P"),
    /** Differences found and no row matched. */
    NO("N"),
    /** Same value as ResultLogStateEnum.FAIL, which updateResultFinish also writes here. */
    FAIL("F");

    private final String value;

    ResultStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

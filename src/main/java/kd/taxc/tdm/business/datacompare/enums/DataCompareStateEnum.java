/*
 * State of a compared detail or summary row (fstate of the t_tdm_dc_* detail and sum tables).
 */
package kd.taxc.tdm.business.datacompare.enums;

public enum DataCompareStateEnum {
    NORMAL("0"),
    ERROR("1");

    private final String value;

    DataCompareStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Difference codes written by the calculate services into the difftype column; a matching row
 * carries a blank code instead.
 */
package kd.taxc.tdm.business.datacompare.enums;

public enum DataCompareDiffTypeEnum {
    /** On both sides with different amounts. */
    TAR_NOTUPDATE("A"),
    /** Only on the source side. */
    TAR_NOTEXIST("B"),
    /** Only on the target side. */
    SOURCE_NOTEXIST("C");

    private final String value;

    DataCompareDiffTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

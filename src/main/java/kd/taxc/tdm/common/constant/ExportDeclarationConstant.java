/*
 * Constants of the export declaration calculation.
 */
package kd.taxc.tdm.common.constant;

public class ExportDeclarationConstant {
    /** Id of the US dollar in the currency base data (bd_currency); rates are converted into it. */
    public static final Long USD_CURRENCY_ID = 7L;
}

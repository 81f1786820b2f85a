/*
 * Registers the two comparison schemes: the account balance scheme KMYEB with id 1 and the voucher
 * scheme PZ with id 2. Each entry is paired with a config naming its forms, tables, service
 * classes and context class. getEnum turns a scheme id back into its entry, which is how a caller
 * reaches the config for a given id.
 */
package kd.taxc.tdm.business.datacompare.enums;

public enum DataCompareSchemeEnum {
    /**
     * The id is given twice, once to the enum and once through setSchemeId. The two are stored
     * separately and should stay equal when a scheme is added.
     */
    KMYEB(1L, DataCompareSchemeConfig.custom()
            .setSchemeId(1L)
            .setTotalFormId("tdm_dc_balancesum")
            .setTotalTableName("t_tdm_dc_balancesum")
            .setDetailFormId("tdm_dc_balance")
            .setDetailTableName("t_tdm_dc_balance")
            .setReportFormId("tdm_dc_balance_rpt")
            .setCalculateService("kd.taxc.tdm.business.datacompare.service.impl.BalanceDataCalculateService")
            .setFetchService("kd.taxc.tdm.business.datacompare.service.impl.BalanceDataAlgoFilterFetchService")
            .setResultService("kd.taxc.tdm.business.datacompare.service.impl.BalanceDataResultService")
            .setContextClass("kd.taxc.tdm.business.datacompare.context.BalanceCompareContext")
            .build()
    ),
    PZ(2L, DataCompareSchemeConfig.custom()
            .setSchemeId(2L)
            .setTotalFormId("tdm_dc_vouchersum")
            .setTotalTableName("t_tdm_dc_vouchersum")
            .setDetailFormId("tdm_dc_voucher")
            .setDetailTableName("t_tdm_dc_voucher")
            .setReportFormId("tdm_dc_voucher_rpt")
            .setCalculateService("kd.taxc.tdm.business.datacompare.service.impl.VoucherDataCalculateService")
            .setFetchService("kd.taxc.tdm.business.datacompare.service.impl.VoucherDataAlgoFilterFetchService")
            .setResultService("kd.taxc.tdm.business.datacompare.service.impl.VoucherDataResultService")
            .setContextClass("kd.taxc.tdm.business.datacompare.context.VoucherCompareContext")
            .build()
    );

    private Long id;
    private DataCompareSchemeConfig config;

    DataCompareSchemeEnum(Long id, DataCompareSchemeConfig config) {
        this.id = id;
        this.config = config;
    }

    /**
     * Scans the entries in declaration order, so getEnum(2L) returns PZ. An unknown id returns
     * null. A null schemeid throws a NullPointerException because equals is called on it.
     */
    public static DataCompareSchemeEnum getEnum(Long schemeid) {
        for (DataCompareSchemeEnum enumObj : DataCompareSchemeEnum.values()) {
            if (schemeid.equals(enumObj.getId())) {
                return enumObj;
            }
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public DataCompareSchemeConfig getConfig() {
        return config;
    }
}

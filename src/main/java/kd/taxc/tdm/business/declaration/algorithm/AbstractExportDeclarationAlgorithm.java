/*
 * Computes export declaration values through abstract header and entry accessors that subclasses
 * implement. It fills exchange rates for the header freight, premium and sundry currencies and for
 * each entry's trade currency. It then splits each header fee across the entries in proportion to
 * their trade amounts and derives a per-row mylaj value from the header trade way. Rates come from
 * the app parameters of the header org. These are cached, with the looked-up rates, in one
 * per-instance map. initParam must run before calculate, because getExchangeRate returns zero
 * while appParameter is null.
 */
package kd.taxc.tdm.business.declaration.algorithm;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bd.exchangerate.ExchangeRateDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.param.SystemParamDataServiceHelper;
import kd.taxc.tdm.common.constant.ExportDeclarationConstant;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * 出口运费、保费、杂费计算汇总
 *
 */
public abstract class AbstractExportDeclarationAlgorithm {
    protected static final String APPNUMBER = "tcetr";  //外贸出口计税应用编码
    /**
     * Keys begin with APPPARAMETER_CACHE or EXCHANGERATE_CACHE, so both kinds of lookup share this
     * map without clashing. Entries live as long as this instance.
     */
    protected Map<String, Object> cache = new HashMap<>();  //缓存应用参数、汇率信息
    protected static final String APPPARAMETER_CACHE = "AppParameter";
    protected static final String EXCHANGERATE_CACHE = "ExchangeRate";

    protected Map<String, Object> appParameter = null;  //外贸出口计税应用参数

    /**
     * Used whenever the currency that supplies the precision is not set.
     */
    protected int defaultAmountPrecision = 2;   //默认金额精度

    /**
     * Needs the header "org" to be set, since the lookup calls getLong on it.
     */
    protected void initParam() {
        // 缓存外贸出口计税应用参数
        appParameter = getAppParameterFromCache();
    }

    /**
     * The order matters. Rates and the fee splits must be written before calMylaj reads them.
     * Trade amounts are not computed here, so calTradeamount must already have filled
     * "tradeamount" for the splits and mylaj to see them.
     */
    public void calculate() {
        // 计算表头 运费汇率（<币种，出运日期>），保费汇率（<币种，出运日期>），杂费汇率（<币种，出运日期>）
        calFreightex();
        calPremiumex();
        calSundryex();

        // 计算分录 交易币种汇率（<币种，出运日期>）- s1
        calEntryTradeex();

        // 计算分录 运费折人民币（<运费折人民币，运费汇率>），保费折人民币（<保费折人民币，保费汇率>），杂费折人民币（<杂费折人民币，杂费汇率>）- s3、s5、s6
        calEntryYfAmount();
        calEntryBfAmount();
        calEntryZfAmount();

        // 计算分录 美元离岸价 - s4
        calEntryMylaj();
    }

    // -------------------------------------------------------------------------------
    // 表头运费、保费、杂费汇率
    // -------------------------------------------------------------------------------

    /**
     * l 运费汇率            <币种，出运日期>    > 仅外贸
     * 币种取运费币种（freightcurrency），按参数配置的汇率转换信息（extable）取汇率
     */
    protected void calFreightex() {
        // The same pattern is used for the premium and sundry rates: a missing currency or date
        // gives zero, not an error.
        DynamicObject currency = (DynamicObject) getValue("freightcurrency");
        BigDecimal exchangeRate = getExchangeRate(currency);
        setValue("freightex", exchangeRate);
    }

    /**
     * l 保费汇率            <币种，出运日期>    > 仅外贸
     * 币种取保费币种（premiumcurrency），按参数配置的汇率转换信息（extable）取汇率
     */
    protected void calPremiumex() {
        DynamicObject currency = (DynamicObject) getValue("premiumcurrency");
        BigDecimal exchangeRate = getExchangeRate(currency);
        setValue("premiumex", exchangeRate);
    }

    /**
     * l 杂费汇率            <币种，出运日期>    > 仅外贸
     * 币种取杂费币种（sundrycurrency），按参数配置的汇率转换信息（extable）取汇率
     */
    protected void calSundryex() {
        DynamicObject currency = (DynamicObject) getValue("sundrycurrency");
        BigDecimal exchangeRate = getExchangeRate(currency);
        setValue("sundryex", exchangeRate);
    }

    // -------------------------------------------------------------------------------
    // 表体运费、保费、杂费折人民币：分配
    // -------------------------------------------------------------------------------
    /**
     * l 运费折人民币 外贸   <运费折人民币，运费汇率>   > 仅外贸
     * 表体运费折人民币合计=表头运费折人民币
     *      分配规则：按表体交易金额比例进行分配，最大金额行做尾差调整
     */
    protected void calEntryYfAmount() {
        calEntryAmount("freightamount", "yfamount", "freightcurrency");
    }

    /**
     * l 保费折人民币 外贸   <保费折人民币，保费汇率>   > 仅外贸
     * 表体保费折人民币合计=表头保费折人民币
     *      分配规则：按表体交易金额比例进行分配，最大金额行做尾差调整
     */
    protected void calEntryBfAmount() {
        calEntryAmount("premiumamount", "bfamount", "premiumcurrency");
    }

    /**
     * l 杂费折人民币 外贸   <杂费折人民币，杂费汇率>   > 仅外贸
     * 表体杂费折人民币合计=表头杂费折人民币
     *      分配规则：按表体交易金额比例进行分配，最大金额行做尾差调整
     */
    protected void calEntryZfAmount() {
        calEntryAmount("sundryamount", "zfamount", "sundrycurrency");
    }

    /**
     * Works for any of the three fees. headkey is the header amount, entrykey is the per-row
     * target, and currencykey is the header currency whose precision is used.
     */
    protected void calEntryAmount(String headkey, String entrykey, String currencykey) {
        BigDecimal headAmount = getNullToZero(headkey);
        BigDecimal totalTradeAmount = getEntryTotalAmount("tradeamount");
        // 表头金额或交易金额合计为0时，均设置为0
        if (BigDecimal.ZERO.compareTo(headAmount)==0 || BigDecimal.ZERO.compareTo(totalTradeAmount)==0){
            int size = getEntrySize();
            for (int i=0; i<size; i++) {
                setValue(entrykey, BigDecimal.ZERO, i);
            }
            return;
        }

        // 设置表体折人民币运费，表体保费，表体杂费
        int amountPrecision = getAmountPrecision(currencykey);
        BigDecimal totalEntryAmount = BigDecimal.ZERO;
        BigDecimal entryAmount = null;
        BigDecimal tradeAmount = null;

        // 查找表体最大金额(金额相等取第一条)
        int maxIndex = 0;
        BigDecimal maxEntryAmount = BigDecimal.ZERO;

        int size = getEntrySize();
        for (int i=0; i<size; i++) {
            // Each share is rounded DOWN, so the rows never add up to more than the header amount.
            // For example, head 100.00 with trade amounts 1, 1, 1 gives 33.33 on each row and a
            // sum of 99.99.
            tradeAmount = getNullToZero("tradeamount", i);
            // 运费折人民币 = (运费  *  表体交易金额) / 表体交易金额合计
            entryAmount = headAmount.multiply(tradeAmount)
                    .divide(totalTradeAmount, amountPrecision, RoundingMode.DOWN);
            // 查找表体最大金额,用于设置尾差
            if (i==0) {
                maxEntryAmount = entryAmount;
            } else if (entryAmount.compareTo(maxEntryAmount) > 0) {
                maxEntryAmount = entryAmount;
                maxIndex = i;
            }
            // 累计已经分配的金额
            totalEntryAmount = totalEntryAmount.add(entryAmount);
            setValue(entrykey, entryAmount, i);
        }
        // 差额 = 表头金额 - 表体金额总额
        BigDecimal diff = headAmount.subtract(totalEntryAmount);
        // 将差额调整最大金额行
        if (BigDecimal.ZERO.compareTo(diff) != 0) {
            // Continuing the example, a diff of 0.01 goes to row 0, which becomes 33.34, so the
            // rows sum to exactly 100.00.
            setValue(entrykey, getNullToZero(entrykey, maxIndex).add(diff), maxIndex);
        }
    }

    // -------------------------------------------------------------------------------
    // 表体交易金额
    // -------------------------------------------------------------------------------
    /**
     * l 交易金额 = 交易数量 * 交易单价  - s2
     * 若计算金额超过规定的数字精度，则交易金额、交易数量、交易单价均置为0
     * @param i
     */
    protected boolean calTradeamount(int i) {
        BigDecimal tradeQty = getNullToZero("tradeqty", i);
        BigDecimal tradePrice = getNullToZero("tradeprice", i);
        // The product is rounded HALF_UP to the row's trade currency precision. For example, qty 3
        // at price 1.005 with precision 2 gives 3.015, which becomes 3.02.
        BigDecimal tradeAmount = tradeQty.multiply(tradePrice).setScale(getAmountPrecision("tradecurrency", i), RoundingMode.HALF_UP);
        // 1乘以10的12次方-0.01
        if (tradeAmount.compareTo(BigDecimal.valueOf(9.9999999999999E11))>0) {
            // The limit literal equals 999,999,999,999.99. Above it the amount, quantity and price
            // are all reset to 0, and true tells the caller that the row was cleared.
            setValue("tradeamount", 0, i);
            setValue("tradeqty", 0, i);
            setValue("tradeprice", 0, i);
            return true;
        }
        setValue("tradeamount", tradeAmount, i);
        return false;
    }

    // -------------------------------------------------------------------------------
    // 表体交易币种汇率
    // -------------------------------------------------------------------------------

    /**
     * 交易币种汇率- s1
     */
    protected void calEntryTradeex() {
        int size = getEntrySize();
        for (int i=0; i<size; i++) {
            calTradeex(i);
        }
    }

    /**
     * 交易币种汇率 外贸
     * @param i
     */
    protected void calTradeex(int i) {
        // Each row looks up its own currency, but all rows share the header export date.
        DynamicObject currency = (DynamicObject) getValue("tradecurrency", i);
        BigDecimal exchangeRate = getExchangeRate(currency);
        setValue("tradeex", exchangeRate, i);
    }

    // -------------------------------------------------------------------------------
    // 表体 美元离岸价,不同条件使用不同公式  - s4
    // -------------------------------------------------------------------------------
    protected void calEntryMylaj() {
        int size = getEntrySize();
        for (int i=0; i<size; i++) {
            calMylaj(i);
        }
    }


    /**
     * 美元离岸价 外贸
     * 交易方式为fob	公式为：交易金额 * 外币交易汇率
     * 交易方式为cif	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 - 保费 * 保费折人民币汇率 + 杂费 * 杂费折人民币汇率
     * 交易方式为cf	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 + 杂费 * 杂费折人民币汇率
     * 交易方式为exw	公式为：交易金额 * 外币交易汇率 + 杂费 * 杂费折人民币汇率
     * 交易方式为fcr	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 + 杂费 * 杂费折人民币汇率
     * 其他交易方式为0
     * @param i
     */
    protected void calMylaj(int i) {
        // The trade way is a header field, so every row uses the same formula.
        String tradeway = (String) getValue("tradeway");
        if (StringUtil.isEmpty(tradeway)) {
            setValue("mylaj", BigDecimal.ZERO, i);
            return;
        }
        int amountPrecision = getMylajAmountPrecision();

        BigDecimal mylaj = BigDecimal.ZERO;

        BigDecimal tradeAmount = getNullToZero("tradeamount", i);
        BigDecimal tradeEx = getNullToZero("tradeex", i);

        BigDecimal yfAmount = getNullToZero("yfamount", i);
        BigDecimal freightex = getNullToZero("freightex");
        BigDecimal bfAmount = getNullToZero("bfamount", i);
        BigDecimal premiumex = getNullToZero("premiumex");
        BigDecimal zfAmount = getNullToZero("zfamount", i);
        BigDecimal sundryex = getNullToZero("sundryex");
        // There is no default branch, so an unrecognised trade way leaves mylaj at zero.
        switch (tradeway) {
            case "fob": // FOB	公式为：交易金额 * 外币交易汇率
                mylaj = tradeAmount.multiply(tradeEx).setScale(amountPrecision, RoundingMode.HALF_UP);
                break;
            case "cif": // CIF	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 - 保费 * 保费折人民币汇率 + 杂费 * 杂费折人民币汇率
                mylaj = tradeAmount.multiply(tradeEx).subtract(yfAmount.multiply(freightex))
                        .subtract(bfAmount.multiply(premiumex)).add(zfAmount.multiply(sundryex))
                        .setScale(amountPrecision, RoundingMode.HALF_UP);
                break;
            // For cf and fcr the two parts are rounded separately and then added. The other ways
            // round only the final sum, so results may differ in the last digit.
            case "cf": // CF	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 + 杂费 * 杂费折人民币汇率
            case "fcr": //FCR	公式为：交易金额 * 外币交易汇率 - 运费 * 运费折人民币汇率 + (杂费 * 杂费折人民币汇率)
                mylaj = tradeAmount.multiply(tradeEx).subtract(yfAmount.multiply(freightex)).setScale(amountPrecision, RoundingMode.HALF_UP)
                        .add(zfAmount.multiply(sundryex).setScale(amountPrecision, RoundingMode.HALF_UP));
                break;
            case "exw": // exw	公式为：交易金额 * 外币交易汇率 + 杂费 * 杂费折人民币汇率
                // exw ignores freight and premium and adds only the sundry part.
                mylaj = tradeAmount.multiply(tradeEx).add(zfAmount.multiply(sundryex)).setScale(amountPrecision, RoundingMode.HALF_UP);
        }
        setValue("mylaj", mylaj, i);
    }


    /**
     * Reads the header field; the overload below reads the same kind of field from entry row i.
     */
    protected int getAmountPrecision(String currencykey) {
        int amountPrecision = defaultAmountPrecision;
        DynamicObject currency = (DynamicObject) getValue(currencykey);
        if (currency != null) {
            amountPrecision = currency.getInt("amtprecision");
        }
        return amountPrecision;
    }

    protected int getAmountPrecision(String currencykey, int i) {
        int amountPrecision = defaultAmountPrecision;
        DynamicObject currency = (DynamicObject) getValue(currencykey, i);
        if (currency != null) {
            amountPrecision = currency.getInt("amtprecision");
        }
        return amountPrecision;
    }

    /**
     * 获取美元离岸价的精度
     * 取美元离岸价币种的金额精度，默认返回2
     * @return
     */
    protected int getMylajAmountPrecision() {
        int amountPrecision = defaultAmountPrecision;
        DynamicObject currency = (DynamicObject) getValue("mylajcurrency");
        if (currency != null) {
            amountPrecision = currency.getInt("amtprecision");
        }
        return amountPrecision;
    }

    /**
     * 币种为美元则汇率为1；币种为非美元，则按参数配置的汇率转换信息（extable）获取对美元的汇率。
     *
     * 获取汇率信息-需要已经缓存外贸出口参数配置
     * @param currency 申报币种
     * @return 出运日期、币种或参数配置缺失时为0
     */
    protected BigDecimal getExchangeRate(DynamicObject currency) {
        // The rate converts into the currency with id USD_CURRENCY_ID and is keyed on the header
        // export date.
        Date exportdate = (Date) getValue("exportdate");
        if (exportdate == null || currency == null || appParameter == null) {
            return BigDecimal.ZERO;
        }
        // 判断是否是美元，如果是美元则不取参数配置信息直接返回1
        if (ExportDeclarationConstant.USD_CURRENCY_ID == currency.getLong("id")) {
            // A matching currency id skips the parameter lookup, so a USD fee keeps rate 1 even
            // when extable is not configured.
            return BigDecimal.ONE;
        }

        // 从应用参数中获取汇率表、汇率类型、匹配逻辑，缺失则返回0
        Object extable = appParameter.get("extable");
        String extype = (String) appParameter.get("extype");
        String exlogic = (String) appParameter.get("exlogic");
        // Any missing setting gives zero rather than an exception.
        if (extable == null || StringUtil.isBlank(extype) || StringUtil.isBlank(exlogic)) {
            return BigDecimal.ZERO;
        }

        // This can be null when extable is none of the three handled types.
        Long exchangeTableID = getExchangeTableID(extable);
        Long sourceCurrencyId = currency.getLong("id");
        // 根据exlogic汇率匹配逻辑进行日期计算， qcz	期初值当月1日，drz	单日值
        Date date = getExchangeDate(exportdate, exlogic);
        // zjhl=1*z基础汇率；zdhl=2*z自定义汇率
        String convertMode =  "zjhl".equals(extype) ? "1" : "2";
        // This can return null when the helper call fails. Readers that go through getNullToZero
        // then see zero.
        return getExchangeRateFromCache(exchangeTableID, sourceCurrencyId, ExportDeclarationConstant.USD_CURRENCY_ID, convertMode, date);
    }

    /**
     * Accepts the parameter as a HashMap, a DynamicObject or a fastjson JSONObject. Any other type
     * yields null.
     */
    protected Long getExchangeTableID(Object extable) {
        Long exchangeTableID = null;
        if (extable instanceof HashMap) {
            exchangeTableID = (Long)((HashMap)extable).get("id");
        } else if (extable instanceof DynamicObject) {
            exchangeTableID = (Long)((DynamicObject)extable).get("id");
        } else if (extable instanceof JSONObject) {
            exchangeTableID = ((JSONObject)extable).getLong("id");
        }
        return exchangeTableID;
    }

    /**
     * 根据企业组织id从缓存中获取外贸出口计税应用的标准参数配置信息
     *
     * @return
     */
    protected Map<String, Object> getAppParameterFromCache() {
        DynamicObject org = (DynamicObject) getValue("org");
        Long orgId = org.getLong("id");
        // The key is per org, so one instance can serve documents of several orgs.
        String key = String.format("%s.%s.%s", APPPARAMETER_CACHE, APPNUMBER, orgId);
        Map<String, Object> appParameter = (Map<String, Object>) cache.get(key);
        if (appParameter == null) {
            TaxResult result = SystemParamDataServiceHelper.getAppParameter(APPNUMBER, orgId);
            // A failed lookup is not cached, so the next call tries the service again.
            if (result != null && result.isSuccess()) {
                appParameter = (Map<String, Object>) result.getData();
                cache.put(key, appParameter);
            }
        }
        return appParameter;
    }

    /**
     * 根据汇率ID，原币，目标币，匹配方式，汇率日期从缓存中获取汇率信息
     *
     * @param exchangeTableId
     * @param sourceCurrencyId
     * @param targetCurrencyId
     * @param convertMode
     * @param date
     * @return
     */
    protected BigDecimal getExchangeRateFromCache(Long exchangeTableId, Long sourceCurrencyId, Long targetCurrencyId, String convertMode, Date date) {
        // The date is formatted as year-month-day, so one cached rate serves every row and fee
        // with the same table, currencies, mode and day.
        String key = String.format("%1$s.%2$s.%3$s.%4$s.%5$s.%6$tY-%6$tm-%6$te",
                EXCHANGERATE_CACHE, exchangeTableId, sourceCurrencyId, targetCurrencyId, convertMode, date);
        BigDecimal exchangeRate = (BigDecimal) cache.get(key);
        if (exchangeRate == null) {
            TaxResult result = ExchangeRateDataServiceHelper.getExchangeRate(exchangeTableId, sourceCurrencyId, targetCurrencyId, convertMode, date);
            if (result != null && result.isSuccess()) {
                exchangeRate = (BigDecimal) result.getData();
                cache.put(key, exchangeRate);
            }
        }
        return exchangeRate;
    }

    /**
     * 根据exlogic汇率匹配逻辑进行日期计算， qcz	期初值当月1日，drz	单日值
     * @param exportdate
     * @param exlogic
     * @return
     */
    protected Date getExchangeDate(Date exportdate, String exlogic) {
        // With qcz, every export date in a month maps to the same first day and so to the same
        // cached rate. drz and any other value keep the export date unchanged.
        if ("qcz".equals(exlogic)) {
            return DateUtils.getFirstDateOfMonth(exportdate);
        } else if ("drz".equals(exlogic)) {
            return exportdate;
        }
        return exportdate;
    }

    /**
     * Header accessors. Keys are field names such as "freightex" or "org", and the casts in the
     * callers expect BigDecimal, DynamicObject, Date or String values.
     */
    protected abstract void setValue(String key, Object value);

    protected abstract Object getValue(String key);

    /**
     * Entry accessors for row i, where i runs from 0 to getEntrySize() minus 1.
     */
    protected abstract void setValue(String key, Object value, int i);

    protected abstract Object getValue(String key, int i);

    protected abstract int getEntrySize();

    /**
     * The value must be a BigDecimal or null; null is read as zero.
     */
    protected BigDecimal getNullToZero(String key) {
        BigDecimal value = (BigDecimal)getValue(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    protected BigDecimal getNullToZero(String key, int i) {
        BigDecimal value = (BigDecimal)getValue(key, i);
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Adds the field over all rows, counting nulls as zero. An empty entry list gives zero, which
     * calEntryAmount treats as nothing to split.
     */
    protected BigDecimal getEntryTotalAmount(String entryKey) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        int size = getEntrySize();
        for (int i=0; i<size; i++) {
            totalAmount = totalAmount.add(getNullToZero(entryKey, i));
        }
        return totalAmount;
    }
}

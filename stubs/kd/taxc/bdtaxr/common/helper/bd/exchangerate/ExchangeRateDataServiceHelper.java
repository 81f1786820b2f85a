/*
 * Stand-in for the host platform: the rate of a source currency into a target currency in an
 * exchange-rate table (bd_exrate) and convert mode, as last in effect on the date. No such rate
 * is a failure.
 */
package kd.taxc.bdtaxr.common.helper.bd.exchangerate;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ExchangeRateDataServiceHelper {
    public static TaxResult<BigDecimal> getExchangeRate(Long exchangeTableId, Long sourceCurrencyId, Long targetCurrencyId,
            String convertMode, Date date) {
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate", "rate", new QFilter[] {
                new QFilter("exratetable", "=", exchangeTableId), new QFilter("sourcecurrency", "=", sourceCurrencyId),
                new QFilter("targetcurrency", "=", targetCurrencyId), new QFilter("convertmode", "=", convertMode),
                new QFilter("effectdate", "<=", date)}, "effectdate desc");
        return rates.isEmpty() ? TaxResult.fail("no exchange rate") : TaxResult.success(rates.get(0).getBigDecimal("rate"));
    }
}

/*
 * Reads general-ledger balances (gl_balance) for one org, book type, account table and period,
 * limited to the given accounts. Each returned map holds the selected fields by name: the group-by
 * fields as read, every other selected field summed over the group. "dc" is the direction of the
 * balance's account ("1" debit, "-1" credit).
 */
package kd.taxc.tdm.business.datacompare.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.business.datacompare.model.BalanceQueryParam;

public class BalanceServiceHelper {

    /** Selected names that are not fields of the balance itself. */
    private static final Map<String, String> FIELD_PATHS = Map.of("dc", "account.dc");

    public static List<Map<String, Object>> getBalance(BalanceQueryParam param) {
        List<String> fields = new ArrayList<>(param.getSelectors().size());
        for (String selector : param.getSelectors()) {
            fields.add(FIELD_PATHS.getOrDefault(selector, selector) + " " + selector);
        }
        QFilter[] filters = {new QFilter("org", "=", param.getOrgId()),
                new QFilter("booktype", "=", param.getBookTypeId()),
                new QFilter("accounttable", "=", param.getAccountTableId()),
                new QFilter("period", "=", param.getPeriodId()),
                new QFilter("account", "in", param.getAccountIds())};
        List<Map<String, Object>> balances = new ArrayList<>(50);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(BalanceServiceHelper.class.getName(), "gl_balance",
                String.join(",", fields), filters, null)) {
            GroupbyDataSet groupBy = dataSet.groupBy(param.getGroupBys().toArray(new String[0]));
            for (String selector : param.getSelectors()) {
                if (!param.getGroupBys().contains(selector)) {
                    groupBy = groupBy.sum(selector, selector);
                }
            }
            try (DataSet sums = groupBy.finish()) {
                while (sums.hasNext()) {
                    Row row = sums.next();
                    Map<String, Object> balance = new HashMap<>(16);
                    for (String selector : param.getSelectors()) {
                        balance.put(selector, row.get(selector));
                    }
                    balances.add(balance);
                }
            }
        }
        return balances;
    }
}

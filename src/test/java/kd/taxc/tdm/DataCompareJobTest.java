/*
 * Runs data-compare jobs on a seed that is reloaded before each test, then reads the result tables
 * with SQL. HostExample.compare with 1L writes t_tdm_dc_balance rows and with 2L writes
 * t_tdm_dc_voucher rows; the retry and delete tests call the job entry points of
 * DataCompareBizBusiness with parameter maps. Results are compared as text: columns joined by ':'
 * and rows by ','. Result 100001 is the result written by the compare in these tests, and results
 * 8001 to 8003 are seeded.
 */
package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DataLayer;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.example.HostExample;

class DataCompareJobTest {

    @BeforeEach
    void seed() throws Exception {
        HostExample.load("examples/seed.sql");
    }

    /**
     * SQL NULL reads as "null", and a blank text column reads as a single space, as in "1001: ".
     */
    private static String rows(String sql, Object... params) {
        return DataLayer.query(sql, params).rows.stream()
                .map(r -> Arrays.stream(r).map(String::valueOf).collect(Collectors.joining(":")))
                .collect(Collectors.joining(","));
    }

    /**
     * Picks the result row with the highest fid, which is how the state test reads each new result
     * after a compare.
     */
    private static final String LAST = " FROM t_tdm_dc_result WHERE fid = (SELECT MAX(fid) FROM t_tdm_dc_result)";

    private static String state(long resultId) {
        return rows("SELECT fstate FROM t_tdm_dc_result WHERE fid = ?", resultId);
    }

    @Test
    void balanceCompareWritesDiffTypesAndPartState() {
        HostExample.compare(1L, List.of(100L));
        // A single space in fdifftype marks the agreeing account 1001; the other letters are
        // stored as shown.
        assertEquals("1001: ,1002:C,1002.01:A,2202:B",
                rows("SELECT faccountnumber, fdifftype FROM t_tdm_dc_balance WHERE fresultid = 100001 ORDER BY faccountnumber"));
        // The state is P, with 3 source rows, 3 target rows, 1 that does not exist on the target,
        // 2 that differ and 1 success, which matches the one blank diff type above.
        assertEquals("P:3:3:1:2:1", rows("SELECT fstate, fsource_count, ftar_count, ftar_noexistcount, ftar_diffcount,"
                + " fsuccess_count FROM t_tdm_dc_result WHERE fid = 100001"));
    }

    @Test
    void voucherCompareMatchesRowsByVoucherAndLine() {
        HostExample.compare(2L, List.of(100L));
        // Rows pair on account and voucher code, so account 1001 has one row for each of JZ-001
        // and JZ-002.
        assertEquals("1001:JZ-001: ,1001:JZ-002: ,1002:JZ-003:C,1002.01:JZ-001:A,2202:JZ-002:B",
                rows("SELECT faccountnumber, fvouchercode, fdifftype FROM t_tdm_dc_voucher WHERE fresultid = 100001"
                        + " ORDER BY faccountnumber, fvouchercode"));
        assertEquals("P", state(100001L));
    }

    @Test
    void resultStateFollowsTheBatches() {
        // no batch at all: success
        HostExample.compare(1L, List.of());
        assertEquals("S", rows("SELECT fstate" + LAST));
        // every compared row differs: none
        DataLayer.update("UPDATE t_tdm_balance_new SET fopeninglocalcurrency = 1 WHERE fbalanceid = 'T1001'");
        HostExample.compare(1L, List.of(100L));
        assertEquals("N", rows("SELECT fstate" + LAST));
        // a batch throws: fail, with its message
        DataLayer.update("DROP TABLE t_tdm_balance_new");
        HostExample.compare(1L, List.of(100L));
        String failed = rows("SELECT fstate, ferrormsg_tag" + LAST);
        assertTrue(failed.startsWith("F:") && failed.contains("T_TDM_BALANCE_NEW"), failed);
    }

    @Test
    void retryRerunsOnlyFailedLogsAndReplacesTheirRows() {
        // The retry is keyed by "schemeid" and "resultid"; the delete below uses "resultIds" with
        // a list.
        Map<String, Object> params = new HashMap<>();
        params.put("schemeid", 1L);
        params.put("resultid", 8001L);
        DataCompareBizBusiness.submitResultRetryJob(params);
        assertEquals("8101:S:1,8102:S:3", rows("SELECT fid, fstate, fsource_count FROM t_tdm_dc_resultlog WHERE fresultid = 8001 ORDER BY fid"));
        // After the retry, account 1001 of result 8001 has a blank diff type in both 202402 and
        // 202403.
        assertEquals("202402: ,202403: ", rows("SELECT fperiodnumber, fdifftype FROM t_tdm_dc_balance"
                + " WHERE fresultid = 8001 AND faccountnumber = '1001' ORDER BY fperiodnumber"));
        assertEquals("P", state(8001L));
    }

    @Test
    void deleteRemovesEveryRowOfTheGivenResultsOnly() {
        Map<String, Object> params = new HashMap<>();
        params.put("schemeid", 1L);
        params.put("resultIds", List.of(8002L));
        DataCompareBizBusiness.submitResultDeleteJob(params);
        assertEquals("", rows("SELECT fid FROM t_tdm_dc_result WHERE fid = 8002 UNION ALL SELECT fid FROM t_tdm_dc_resultlog"
                + " WHERE fresultid = 8002 UNION ALL SELECT fid FROM t_tdm_dc_balancesum WHERE fresultid = 8002"
                + " UNION ALL SELECT fid FROM t_tdm_dc_balance WHERE fresultid = 8002"));
        // Only result 8002 is removed; the seeded results 8001 and 8003 stay.
        assertEquals("8001,8003", rows("SELECT fid FROM t_tdm_dc_result ORDER BY fid"));
    }
}

/*
 * Checks the query helpers of DataCompareDataBusiness against the seed, which @BeforeAll loads
 * once for the class. Results are compared as lists or as their "id" values joined by ','.
 */
package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.example.HostExample;

class DataCompareQueryTest {

    @BeforeAll
    static void seed() throws Exception {
        HostExample.load("examples/seed.sql");
    }

    private static String ids(List<DynamicObject> objects) {
        return objects.stream().map(o -> String.valueOf(o.get("id"))).collect(Collectors.joining(","));
    }

    @Test
    void queryHelpersReadTheResultAndItsRange() {
        Map<String, Object> range = DataCompareDataBusiness.getDataRange(8001L);
        assertEquals(List.of(100L), range.get("orgIds"));
        assertEquals("202402-202403", range.get("startPeriod") + "-" + range.get("endPeriod"));
        // The logs of result 8001 come back with 8102 first and 8101 second.
        assertEquals("8102,8101", ids(DataCompareDataBusiness.queryResultLogList(8001L)));
        assertEquals(1, DataCompareDataBusiness.getOnTheWayResult(2L).size());
        assertEquals(0, DataCompareDataBusiness.getOnTheWayResult(1L).size());
        // Only org 100 is listed; it has book type 10, and org 101 has none, so its list is empty.
        assertEquals("100", ids(DataCompareDataBusiness.queryVoildOrgList()));
        assertEquals(List.of(10L), DataCompareDataBusiness.getBookTypeIdsByOrgIds(List.of(100L)));
        assertEquals(List.of(), DataCompareDataBusiness.getBookTypeIdsByOrgIds(List.of(101L)));
        // Periods 202402 to 202403 include both ends and are ids 302 and 303.
        assertEquals("302,303", ids(DataCompareDataBusiness.getPeriods("202402", "202403")));
    }
}

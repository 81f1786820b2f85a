package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DataLayer;
import kd.taxc.tdm.example.HostExample;

class DataCompareJobTest {

    @Test
    void balanceCompareWritesDiffTypesAndPartState() throws Exception {
        HostExample.load("examples/seed.sql");
        HostExample.compare(1L, List.of(100L));
        DataLayer.Rows details = DataLayer.query("SELECT faccountnumber, fdifftype FROM t_tdm_dc_balance WHERE fresultid = 100001 ORDER BY faccountnumber");
        assertEquals("1001: ,1002:C,1002.01:A,2202:B", details.rows.stream().map(r -> r[0] + ":" + r[1]).reduce((a, b) -> a + "," + b).orElse(""));
        assertEquals("P", DataLayer.query("SELECT fstate FROM t_tdm_dc_result WHERE fid = 100001").rows.get(0)[0]);
    }
}

/*
 * Loads export declarations by id through HostExample.Declaration, runs recalculate on them and
 * checks head rates and entry amounts. The seed is loaded before each test, and entries reads any
 * fields of the head's "entry" rows as text. Because values go through String.valueOf, scale
 * counts: "100.00" and "100" are different results.
 */
package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.tdm.example.HostExample;
import kd.taxc.tdm.example.HostExample.Declaration;

class ExportDeclarationTest {

    @BeforeEach
    void seed() throws Exception {
        HostExample.load("examples/seed.sql");
    }

    /**
     * Each row's values for the keys are joined by ':' in the order the keys are given, and the
     * rows are joined by ','.
     */
    private static String entries(Declaration declaration, String... keys) {
        return declaration.getHead().getDynamicObjectCollection("entry").stream()
                .map(row -> java.util.Arrays.stream(keys).map(k -> String.valueOf(row.get(k))).collect(Collectors.joining(":")))
                .collect(Collectors.joining(","));
    }

    @Test
    void cifRowsGetRatesSplitFeesWithTailOnLargestRowAndMylaj() {
        Declaration declaration = new Declaration(1L);
        declaration.recalculate();
        DynamicObject head = declaration.getHead();
        // stripTrailingZeros makes freightex and sundryex compare without their scale; premiumex
        // is compared as stored.
        assertEquals("0.1389:1:1.08", head.getBigDecimal("freightex").stripTrailingZeros() + ":" + head.get("premiumex") + ":"
                + head.getBigDecimal("sundryex").stripTrailingZeros());
        // Each fee splits into three parts and the spare cent goes to the first row: 33.34 + 33.33
        // + 33.33 = 100.00, 3.34 + 3.33 + 3.33 = 10.00, 6.68 + 6.66 + 6.66 = 20.00.
        assertEquals("100.00:33.34:3.34:6.68:107.24,100.00:33.33:3.33:6.66:99.23,100:33.33:3.33:6.66:-0.10",
                entries(declaration, "tradeamount", "yfamount", "bfamount", "zfamount", "mylaj"));
    }

    @Test
    void eachTradeWayHasItsOwnMylaj() {
        Declaration declaration = new Declaration(1L);
        StringBuilder mylaj = new StringBuilder();
        // The same declaration is recalculated once for each trade way, and only the first entry's
        // mylaj is kept from each run.
        for (String way : new String[] {"fob", "cf", "fcr", "exw", "ddp"}) {
            declaration.getHead().set("tradeway", way);
            declaration.recalculate();
            mylaj.append(way).append('=').append(entries(declaration, "mylaj").split(",")[0]).append(' ');
        }
        assertEquals("fob=108.00 cf=110.58 fcr=110.58 exw=115.21 ddp=0 ", mylaj.toString());
    }

    @Test
    void zeroFeesOverflowAndMissingParametersGiveZeros() {
        Declaration fob = new Declaration(2L);
        fob.recalculate();
        // With a zero fee yfamount is 0, and mylaj still comes out at 3.26 from a trade amount of
        // 3.02.
        assertEquals("3.02:0:3.26", entries(fob, "tradeamount", "yfamount", "mylaj"));
        Declaration overflow = new Declaration(1L);
        // Setting a quantity of 1E12 on the first entry overflows, and recalculate then sets that
        // entry's amount, quantity and price to 0.
        overflow.getHead().getDynamicObjectCollection("entry").get(0).set("tradeqty", new BigDecimal("1E12"));
        overflow.recalculate();
        assertEquals("0:0:0", entries(overflow, "tradeamount", "tradeqty", "tradeprice").split(",")[0]);
        Declaration unset = new Declaration(3L);
        unset.recalculate();
        // Declaration 3 has no rate parameters, so freightex and sundryex come out 0 and premiumex
        // 1.
        assertEquals("0:1:0", unset.getHead().get("freightex") + ":" + unset.getHead().get("premiumex") + ":"
                + unset.getHead().get("sundryex"));
    }
}

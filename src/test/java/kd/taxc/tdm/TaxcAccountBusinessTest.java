/*
 * Checks TaxcAccountBusiness.queryChildNode for org 100, with children ordered by number, and
 * rewrites each returned tree node to "parent>id:text". The seed is loaded once for the class.
 */
package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.taxc.tdm.business.account.TaxcAccountBusiness;
import kd.taxc.tdm.example.HostExample;

class TaxcAccountBusinessTest {

    @BeforeAll
    static void seed() throws Exception {
        HostExample.load("examples/seed.sql");
    }

    private static String children(String parentId) {
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("org.id", "=", 100L)));
        // The pattern matches only nodes whose children list is empty; any other node keeps its
        // full toString text.
        return TaxcAccountBusiness.queryChildNode(parentId, filters, "number").stream()
                .map(node -> node.toString().replaceAll("TreeNode\\{parent=(.*), id=(.*), text=(.*), children=\\[]}", "$1>$2:$3"))
                .collect(Collectors.joining(","));
    }

    @Test
    void rootMapsToBlankParentAndOtherIdsMatchAsGiven() {
        // The root id is passed as given and comes back as the parent of the top-level accounts; a
        // null parent id gives no nodes.
        String root = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
        assertEquals(root + ">T1001:库存现金," + root + ">T1002:银行存款," + root + ">T2202:应付账款", children(root));
        assertEquals("T1002>T100201:工商银行", children("T1002"));
        assertEquals("", children(null));
    }
}

/*
 * Generates tax asset cards for two orgs for the 2024-03-01 period and checks the general and the
 * acceleration policy steps that run on those cards. Before each test the seed is loaded, cards
 * are generated, and the card ids that HostExample reports are kept in cards for the policy steps.
 * Each generating or identifying call is followed by HostExample.waitForSaves before the card
 * table is queried. The tests read the cards of one tax accounting book with a single query and
 * compare them as one text, so column order, row order and number scale all matter.
 */
package kd.taxc.tdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DataLayer;
import kd.bos.entity.operate.result.OperationResult;
import kd.taxc.tdm.business.depreciation.AutoGenerateAssetCardService;
import kd.taxc.tdm.example.HostExample;

class AssetCardJobTest {

    /**
     * The columns are read in this fixed order, and each expected string lists them in it;
     * fassetdataid < 603 keeps only assets 601 and 602, and the ? takes the tax accounting book
     * code.
     */
    private static final String CARD = "SELECT fassetdataid, ftaxassetclassid, fquicktaxassetclassid, ftaxbase, fnetamount,"
            + " ftaxdepreciation, ftaxamortizationperiods, ftaxdepreciatedperiods, ftaxsurplusdepperiods, fdepreciationadjustmethod"
            + " FROM t_tdm_asset_taxc_card WHERE faccountingperiod = '2024-03-01' AND fassetdataid < 603 AND ftaxaccountingbook = ?"
            + " ORDER BY fassetdataid";

    /**
     * Both identification steps take these ids, and their size is the total count passed to the
     * result builders.
     */
    private List<Object> cards;

    @BeforeEach
    void generate() throws Exception {
        HostExample.load("examples/seed.sql");
        // The org map is org id as text to org name; the result map goes to getOperationResult
        // here and is read by its "datasize" and "errorMsgList" keys in the first test.
        Map<String, Object> result = AutoGenerateAssetCardService.generateData(Map.of("100", "华东公司", "101", "华南公司"), "2024-03-01");
        HostExample.waitForSaves();
        OperationResult operation = AutoGenerateAssetCardService.getOperationResult(result);
        // Ids are compared as list text, so both the ids and their order count; the two errors are
        // from seeded assets that give no card.
        assertEquals("[601, 602]", operation.getSuccessPkIds().toString());
        assertEquals(2, operation.getErrorMessages().size());
        cards = HostExample.cardIds();
    }

    /**
     * String.valueOf turns SQL NULL into "null"; values are joined with ':' and rows with ',', so
     * a row (601, null, 120000.00) reads "601:null:120000.00".
     */
    private static String rows(String book) {
        return DataLayer.query(CARD, book).rows.stream()
                .map(r -> Arrays.stream(r).map(String::valueOf).collect(Collectors.joining(":")))
                .collect(Collectors.joining(","));
    }

    @Test
    void generatedCardsStartNewOrContinueLastPeriod() throws Exception {
        // ZC001 has no earlier card, ZC002 carries February's tax base and depreciation on
        assertEquals("601:null:null:120000.00:114000.00:null:null:1:null: ,"
                + "602:902:null:2950000.00:2950000.00:0.333300:36:22:14:pjnx", rows("ybzj"));
        // A period with no source data gives no card, a datasize of 0 and one error message, and
        // throws nothing.
        Map<String, Object> none = AutoGenerateAssetCardService.generateData(Map.of("100", "华东公司"), "2019-01-01");
        assertEquals(0, none.get("datasize"));
        assertEquals(1, ((List<?>) none.get("errorMsgList")).size());
    }

    @Test
    void generalPolicyFillsMatchedCardsAndReportsUnmapped() throws Exception {
        // Of the three cards two get a tax asset class; the message says asset code ZC003 matched
        // no tax asset class.
        OperationResult result = AutoGenerateAssetCardService.getGeneralOperationResult(cards.size(),
                AutoGenerateAssetCardService.identifyGeneralPolicy(cards));
        HostExample.waitForSaves();
        assertEquals(2, result.getSuccessPkIds().size());
        assertEquals("[识别失败，资产编码ZC003未匹配到对应的税务资产类别。]", result.getErrorMessages().toString());
        // Card 601 gains class 901, rate 0.100000, 120 periods and method pjnx, while its
        // remaining-periods column stays null; card 602 is unchanged.
        assertEquals("601:901:null:120000.00:114000.00:0.100000:120:1:null:pjnx,"
                + "602:902:null:2950000.00:2950000.00:0.333300:36:22:14:pjnx", rows("ybzj"));
    }

    @Test
    void accelerationPolicyStartsOrContinuesAcceleratedCardsOnce() throws Exception {
        // The accelerated cards copy the general ones, so general identification is run and saved
        // first.
        AutoGenerateAssetCardService.identifyGeneralPolicy(cards);
        HostExample.waitForSaves();
        OperationResult result = AutoGenerateAssetCardService.getAccelerationOperationResult(cards.size(),
                AutoGenerateAssetCardService.identifyAccelerationPolicy(cards));
        HostExample.waitForSaves();
        assertEquals(2, result.getSuccessPkIds().size());
        assertEquals(1, result.getErrorMessages().size());
        // Remaining periods are total minus depreciated: 60 − 1 = 59 for 601 and 24 − 22 = 2 for
        // 602, against 36 − 22 = 14 in the general book.
        assertEquals("601:901:1873325183838727169:120000.00:114000.00:0.200000:60:1:59:sbjs,"
                + "602:902:null:2950000.00:2950000.00:0.500000:24:22:2:sbjs", rows("jszj"));
        // the accelerated card is numbered by the asset code of the general card it copies
        assertTrue(DataLayer.query("SELECT fnumber FROM t_tdm_asset_taxc_card WHERE fassetdataid < 603"
                + " AND faccountingperiod = '2024-03-01' AND ftaxaccountingbook = 'jszj' ORDER BY fassetdataid").rows.stream().map(r -> (String) r[0])
                .collect(Collectors.joining(",")).matches("ZC001-\\d{4},ZC002-\\d{4}"));
        // a second run finds the accelerated cards of this period and makes none, whatever their numbers
        DataLayer.update("UPDATE t_tdm_asset_taxc_card SET fnumber = ? WHERE fid = ?", "JS0654", 654);
        result = AutoGenerateAssetCardService.getAccelerationOperationResult(cards.size(),
                AutoGenerateAssetCardService.identifyAccelerationPolicy(cards));
        // On the rerun nothing is saved and each of the three cards, ZC003 included, is reported
        // for already having an accelerated card in 2024-03-01.
        assertEquals(0, result.getSuccessPkIds().size());
        assertEquals(3, result.getErrorMessages().size());
        assertTrue(result.getErrorMessages().containsAll(List.of("识别失败，资产编码ZC001在2024-03-01会计期间已存在加速卡片数据。",
                "识别失败，资产编码ZC002在2024-03-01会计期间已存在加速卡片数据。", "识别失败，资产编码ZC003在2024-03-01会计期间已存在加速卡片数据。")));
    }
}

/*
 * The host's part, and no more: loads the schemas and the seed SQL file named on the command line
 * into the stand-in database, sets the request context, calls the real class of the named job as
 * the host would, and prints what came back and the rows the job wrote. Each job is also run once
 * on a harmless mistake. Usage: HostExample <job> <seed.sql> [result ids for delete]
 */
package kd.taxc.tdm.example;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataLayer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.threadpools.ThreadPoolsService;
import kd.taxc.tdm.business.account.TaxcAccountBusiness;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;
import kd.taxc.tdm.business.datacompare.DataCompareDataBusiness;
import kd.taxc.tdm.business.declaration.algorithm.AbstractExportDeclarationAlgorithm;
import kd.taxc.tdm.business.depreciation.AutoGenerateAssetCardService;

/**
 * Every job here runs against the rows that load puts in the database and under the request
 * context it sets, so main calls load before any job, and the helpers below share that one
 * database and print straight from it.
 */
public class HostExample {

    /** The caller's declaration: header and entry values live in loaded data objects. */
    public static class Declaration extends AbstractExportDeclarationAlgorithm {
        /**
         * The loaded object is the only store the algorithm reads and writes through the accessors
         * below, so recalculate changes it in place and declare prints it afterwards; nothing in
         * this class saves it back.
         */
        private final DynamicObject head;

        public Declaration(long id) {
            // declare passes ids 1, 2 and 3; the object is loaded once here, and every later read
            // sees the changes made by earlier steps.
            head = BusinessDataServiceHelper.loadSingle(id, "example_export");
        }

        /** What a declaration form does on recalculation. */
        public void recalculate() {
            // Rows are computed by index from 0 to getEntrySize() - 1, between one initParam
            // before them and one calculate after them; with no entry rows the loop is skipped and
            // only those two run.
            initParam();
            for (int i = 0; i < getEntrySize(); i++) {
                calTradeamount(i);
            }
            calculate();
        }

        /**
         * Header values go straight onto the loaded object, with no conversion, unlike the entry
         * setter below.
         */
        protected void setValue(String key, Object value) {
            head.set(key, value);
        }

        protected Object getValue(String key) {
            return head.get(key);
        }

        /** Entry amounts are decimal fields: like a form model, an integer set on them is stored as a decimal. */
        protected void setValue(String key, Object value, int i) {
            // Only an Integer is converted, e.g. 0 becomes BigDecimal 0 and 5 becomes 5; a Long,
            // Double or BigDecimal is stored as given.
            head.getDynamicObjectCollection("entry").get(i).set(key, value instanceof Integer ? new BigDecimal((Integer) value) : value);
        }

        protected Object getValue(String key, int i) {
            // Rows are addressed by their 0-based position in the "entry" collection, the same
            // index the recalculate loop passes.
            return head.getDynamicObjectCollection("entry").get(i).get(key);
        }

        protected int getEntrySize() {
            // The size is read afresh on each call, so the loop condition in recalculate rereads
            // it on every pass.
            return head.getDynamicObjectCollection("entry").size();
        }

        public DynamicObject getHead() {
            return head;
        }
    }

    public static void main(String[] args) throws Exception {
        // The seed is loaded before the job name is checked, so even an unknown job first loads
        // data and then throws; fewer than two arguments fails here with
        // ArrayIndexOutOfBoundsException.
        load(args[1]);
        switch (args[0]) {
            case "compare-balance":
            case "compare-voucher":
                // Scheme 1 is the balance compare and 2 the voucher compare; printResult picks its
                // tables from the same id, 1 giving balance and any other voucher.
                long scheme = args[0].equals("compare-balance") ? 1L : 2L;
                compare(scheme, List.of(100L));
                System.out.println("-- mistake: an empty org list");
                compare(scheme, List.of());
                break;
            case "retry":
                retry();
                System.out.println("-- mistake: retrying again, with no failed batch left");
                retry();
                break;
            case "delete":
                // The third argument is a comma list, e.g. "8001,8002" becomes [8001, 8002]; a
                // missing argument throws ArrayIndexOutOfBoundsException and a non-number
                // NumberFormatException before any job is submitted.
                delete(Arrays.stream(args[2].split(",")).map(Long::valueOf).collect(Collectors.toList()));
                System.out.println("-- mistake: a result id that does not exist");
                delete(List.of(9999L));
                break;
            case "query":
                System.out.println("getDataRange(8001) = " + DataCompareDataBusiness.getDataRange(8001L));
                System.out.println("getOnTheWayResult(2) = " + DataCompareDataBusiness.getOnTheWayResult(2L));
                System.out.println("queryResultLogList(8001) = " + DataCompareDataBusiness.queryResultLogList(8001L));
                System.out.println("queryVoildOrgList() = " + DataCompareDataBusiness.queryVoildOrgList());
                System.out.println("getBookTypeIdsByOrgIds([100]) = " + DataCompareDataBusiness.getBookTypeIdsByOrgIds(List.of(100L)));
                System.out.println("getPeriods(202402, 202403) = " + DataCompareDataBusiness.getPeriods("202402", "202403"));
                System.out.println("-- mistake: an org with no account book, a result with an empty data range");
                System.out.println("getBookTypeIdsByOrgIds([101]) = " + DataCompareDataBusiness.getBookTypeIdsByOrgIds(List.of(101L)));
                System.out.println("getDataRange(8002) = " + DataCompareDataBusiness.getDataRange(8002L));
                break;
            case "account-tree":
                // The same org filter is used for all three calls; only the parent id changes,
                // ending with null as the mistake.
                tree("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
                tree("T1002");
                System.out.println("-- mistake: a missing parent id");
                tree(null);
                break;
            case "asset-generate":
                generate("2024-03-01");
                System.out.println("-- mistake: a period with no asset data, and org 101 with no tax org");
                generate("2019-01-01");
                break;
            case "policy-general":
            case "policy-accel":
                // Both policy jobs first generate March 2024 cards so that cardIds has something
                // to select; waitForSaves after each identify call lets the background saves
                // finish before the rows are printed.
                generate("2024-03-01");
                List<Object> cards = cardIds();
                Map<String, Object> general = AutoGenerateAssetCardService.identifyGeneralPolicy(cards);
                waitForSaves();
                // policy-general stops after the general step, while policy-accel goes on to the
                // acceleration step with the general policy already applied to the same cards.
                if (args[0].equals("policy-general")) {
                    System.out.println(AutoGenerateAssetCardService.getGeneralOperationResult(cards.size(), general));
                    print("SELECT fnumber, ftaxassetclassid, ftaxdepreciation, ftaxamortizationperiods, fdepreciationadjustmethod"
                            + " FROM t_tdm_asset_taxc_card WHERE faccountingperiod = '2024-03-01' AND ftaxaccountingbook = 'ybzj' ORDER BY fid");
                    System.out.println("-- mistake: an id that is no card");
                    System.out.println(AutoGenerateAssetCardService.getGeneralOperationResult(1,
                            AutoGenerateAssetCardService.identifyGeneralPolicy(List.of(9999L))));
                    break;
                }
                Map<String, Object> accel = AutoGenerateAssetCardService.identifyAccelerationPolicy(cards);
                waitForSaves();
                System.out.println(AutoGenerateAssetCardService.getAccelerationOperationResult(cards.size(), accel));
                print("SELECT fnumber, fassetdataid, ftaxaccountingbook, fquicktaxassetclassid, ftaxdepreciation, ftaxamortizationperiods,"
                        + " ftaxdepreciatedperiods, ftaxsurplusdepperiods, fnetamount, fdepreciationadjustmethod FROM t_tdm_asset_taxc_card"
                        + " WHERE faccountingperiod = '2024-03-01' AND ftaxaccountingbook = 'jszj' ORDER BY fid");
                System.out.println("-- mistake: identifying the same cards again");
                // The same card list is passed a second time, after the first acceleration run has
                // been saved.
                System.out.println(AutoGenerateAssetCardService.getAccelerationOperationResult(cards.size(),
                        AutoGenerateAssetCardService.identifyAccelerationPolicy(cards)));
                break;
            case "export-calc":
                // Declarations 1 and 2 are the normal cases; 3 belongs to org 101, which the
                // mistake message says has no tcetr parameters.
                declare(1L);
                declare(2L);
                System.out.println("-- mistake: org 101 has no tcetr parameters");
                declare(3L);
                break;
            default:
                throw new IllegalArgumentException("unknown job " + args[0]);
        }
    }

    public static void load(String seed) throws Exception {
        // Both schema files are applied before the seed script, so the seed can insert into every
        // table they create.
        DataLayer.reset("host-schema.sql", "tdm-schema.sql");
        // try-with-resources closes the reader even when runScript throws.
        try (Reader reader = Files.newBufferedReader(Path.of(seed))) {
            DataLayer.runScript(reader);
        }
        // The context is set only after the data is loaded, and every job afterwards runs under
        // it.
        RequestContext.set(1L);
    }

    /** The compare form's submit: the periods between start and end as the form lists them. */
    public static String compare(long schemeId, List<Long> orgIds) {
        // The map is passed by reference: after submit, compare reads "resultid" back from it, a
        // key it never puts itself.
        Map<String, Object> params = new HashMap<>();
        params.put("schemeid", schemeId);
        params.put("orgIds", orgIds);
        params.put("bookTypeIds", List.of(10L));
        params.put("rootAccountNumbers", new ArrayList<>());
        params.put("startPeriod", "202403");
        params.put("endPeriod", "202403");
        // The period ids are the "id" of each period that getPeriods returns for the same 202403
        // range as startPeriod and endPeriod, so the three values agree.
        params.put("periodIds", DataCompareDataBusiness.getPeriods("202403", "202403").stream()
                .map(p -> p.getLong("id")).collect(Collectors.toList()));
        String jobId = DataCompareBizBusiness.submitDataCompareJob(params);
        System.out.println("job " + jobId + ", result " + params.get("resultid"));
        // The cast expects a Long under "resultid"; if none was put, null is passed and the "fid =
        // ?" queries match no row.
        printResult((Long) params.get("resultid"), schemeId == 1L ? "balance" : "voucher");
        return jobId;
    }

    private static void retry() {
        Map<String, Object> params = new HashMap<>();
        params.put("schemeid", 1L);
        params.put("resultid", 8001L);
        // The retry always targets result 8001 of scheme 1, and the printout shows that result's
        // batches after the job.
        System.out.println("job " + DataCompareBizBusiness.submitResultRetryJob(params));
        printResult(8001L, "balance");
    }

    private static void delete(List<Long> resultIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("schemeid", 1L);
        params.put("resultIds", resultIds);
        System.out.println("job " + DataCompareBizBusiness.submitResultDeleteJob(params) + " deleting " + resultIds);
        // Each of the four tables is labelled and counted per result id, so a deleted id that
        // still has rows in any table shows up in the listing.
        print("SELECT t, resultid, COUNT(*) n FROM (SELECT 'result' t, fid resultid FROM t_tdm_dc_result"
                + " UNION ALL SELECT 'log', fresultid FROM t_tdm_dc_resultlog UNION ALL SELECT 'sum', fresultid FROM t_tdm_dc_balancesum"
                + " UNION ALL SELECT 'detail', fresultid FROM t_tdm_dc_balance) GROUP BY t, resultid ORDER BY resultid, t");
    }

    private static void printResult(Long resultId, String table) {
        // The error message is cut to its first 120 characters so that each result stays on one
        // printed line.
        print("SELECT fid, fstate, fsource_count, ftar_count, ftar_noexistcount, ftar_diffcount, fsuccess_count,"
                + " LEFT(ferrormsg_tag, 120) ferrormsg FROM t_tdm_dc_result WHERE fid = ?", resultId);
        print("SELECT fid, fstate, fsource_count, ftar_count, ftar_noexistcount, ftar_diffcount, fsuccess_count"
                + " FROM t_tdm_dc_resultlog WHERE fresultid = ? ORDER BY fid", resultId);
        // The table suffix gives t_tdm_dc_balancesum or t_tdm_dc_vouchersum here and
        // t_tdm_dc_balance or t_tdm_dc_voucher below; only voucher detail rows add the code and
        // row columns.
        print("SELECT faccountnumber, faccountname, fperiodnumber, fdebitbegin_src, fcreditbegin_src, fdebitbegin_dest,"
                + " fcreditbegin_dest, fstate FROM t_tdm_dc_" + table + "sum WHERE fresultid = ? ORDER BY faccountnumber", resultId);
        print("SELECT faccountnumber, fperiodnumber, " + (table.equals("voucher") ? "fvouchercode, fvoucherrow, " : "")
                + "fdebitbegin_src, fcreditbegin_src, fdebitbegin_dest, fcreditbegin_dest, fstate, fdifftype FROM t_tdm_dc_" + table
                + " WHERE fresultid = ? ORDER BY faccountnumber, fdebitbegin_src", resultId);
    }

    private static void tree(String parentId) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org.id", "=", 100L));
        System.out.println("children of " + parentId + ": " + TaxcAccountBusiness.queryChildNode(parentId, filters, "number"));
    }

    private static void generate(String period) throws Exception {
        // Keys are org ids as text and values are org names; the mistake message says org 101 has
        // no tax org.
        Map<String, String> orgs = new HashMap<>();
        orgs.put("100", "华东公司");
        orgs.put("101", "华南公司");
        Map<String, Object> result = AutoGenerateAssetCardService.generateData(orgs, period);
        // The result is printed only after the background saves finish, so the query sees the
        // cards the job wrote.
        waitForSaves();
        System.out.println(AutoGenerateAssetCardService.getOperationResult(result));
        print("SELECT fnumber, fassetdataid, faccountorgid, ftaxorgid, ftaxationsysid, ftaxareaid, ftaxbase, fnetamount,"
                + " ftaxdepreciatedperiods, ftaxsurplusdepperiods, ftaxdepreciation FROM t_tdm_asset_taxc_card"
                + " WHERE faccountingperiod = ? AND ftaxaccountingbook = 'ybzj' ORDER BY fid", java.sql.Date.valueOf(period));
    }

    /** The card list's selection: the general cards of March 2024. */
    public static List<Object> cardIds() {
        List<Object> ids = new ArrayList<>();
        // Ids come back in fid order as the raw column objects, without conversion, and are passed
        // on as they are to the identify calls.
        DataLayer.query("SELECT fid FROM t_tdm_asset_taxc_card WHERE faccountingperiod = '2024-03-01' AND ftaxaccountingbook = 'ybzj'"
                + " ORDER BY fid").rows.forEach(row -> ids.add(row[0]));
        return ids;
    }

    /** Saves run on the shared background pool, one at a time: an empty task ends after them. */
    public static void waitForSaves() throws Exception {
        // get() blocks with no timeout until the empty task has run, and it rethrows a failure of
        // that task as an ExecutionException.
        ThreadPoolsService.getInstance().submit(() -> { }).get();
    }

    private static void declare(long id) {
        Declaration declaration = new Declaration(id);
        declaration.recalculate();
        DynamicObject head = declaration.getHead();
        // These header fields are read after recalculate, so they show the values the algorithm
        // wrote.
        System.out.println("declaration " + id + " (" + head.get("tradeway") + "): freightex=" + head.get("freightex")
                + " premiumex=" + head.get("premiumex") + " sundryex=" + head.get("sundryex"));
        for (DynamicObject row : head.getDynamicObjectCollection("entry")) {
            System.out.println("  tradeamount=" + row.get("tradeamount") + " tradeex=" + row.get("tradeex") + " yfamount="
                    + row.get("yfamount") + " bfamount=" + row.get("bfamount") + " zfamount=" + row.get("zfamount")
                    + " mylaj=" + row.get("mylaj"));
        }
    }

    private static void print(String sql, Object... params) {
        DataLayer.Rows rows = DataLayer.query(sql, params);
        // The column labels come first, then one line per row; String.valueOf prints a null column
        // as "null".
        System.out.println(String.join(" | ", rows.labels));
        rows.rows.forEach(row -> System.out.println(Arrays.stream(row).map(String::valueOf).collect(Collectors.joining(" | "))));
    }
}

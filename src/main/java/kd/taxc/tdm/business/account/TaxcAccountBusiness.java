/*
 * Loads the direct children of one node in the tax account tree from tdm_account and turns each
 * row into a TreeNode. The fixed root id is mapped to a single-space parent id, and every other id
 * is matched as given.
 */
package kd.taxc.tdm.business.account;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxcAccountBusiness {

    private static final String ROOT_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private static final String DEFAULT_VALUE = " ";

    public static List<TreeNode> queryChildNode(String parentId, List<QFilter> filters ,String order) {
        // 根节点的下级科目其上级id为空白值
        QFilter idFilter = null;
        // The root id is only a tree-level marker and never occurs as a stored parent id. Asking
        // for its children therefore becomes a search for rows whose parent id is one space.
        if (ROOT_NODE_ID.equals(parentId)) {
            idFilter = new QFilter("parent.id", "=", DEFAULT_VALUE);
        } else {
            idFilter = new QFilter("parent.id", "=", parentId);
        }
        // The filter is appended to the caller's own list. After the call, that list also carries
        // this parent condition.
        filters.add(idFilter);
        List<TreeNode> childNodes = new ArrayList<>(10);
        String selectFields = "id,number,name";
        try (DataSet ds = QueryServiceHelper.queryDataSet("taxc_tdm_account_query", "tdm_account", selectFields,
                filters.toArray(new QFilter[filters.size()]), order)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // The node's parent is the id that was asked for. The children of the root keep
                // the root id as their parent, not the blank value.
                TreeNode node = new TreeNode(parentId, row.getString("id"), row.getString("name"));
                // Each node gets an empty list of children, not null. Its own children are fetched
                // only by calling this method again with its id.
                node.setChildren(new ArrayList<>(1));
                childNodes.add(node);
            }
        }
        return childNodes;
    }

}

/*
 * Stand-in for the host platform: a node of a tree view.
 */
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private final String parentid;
    private final String id;
    private final String text;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "TreeNode{parent=" + parentid + ", id=" + id + ", text=" + text + ", children=" + children + "}";
    }
}

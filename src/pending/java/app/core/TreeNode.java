/*
 * Node of a tree keyed by four-character codes, holding a time value plus ordered lists of leaf
 * entries and child nodes. findContainer and findLeaf scan those lists linearly and return the
 * first entry of the requested type, or null if there is none.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;

public final class TreeNode extends FourCc {

  public final long time;

  public final ArrayList leaves;
  public final ArrayList containers;

  public TreeNode(int type, long firstOffset) {
    super(type);
    this.time = firstOffset;
    this.leaves = new ArrayList();
    this.containers = new ArrayList();
  }

  public final TreeNode findContainer(int containerType) {
    ArrayList containers = this.containers;
    int count = containers.size();
    for (int i = 0; i < count; i++) {
      TreeNode container = (TreeNode) containers.get(i);
      // With duplicate types, only the earliest added entry is ever returned.
      if (container.fourCc == containerType) {
        return container;
      }
    }
    return null;
  }

  public final Leaf findLeaf(int leafType) {
    ArrayList leaves = this.leaves;
    int count = leaves.size();
    for (int i = 0; i < count; i++) {
      Leaf leaf = (Leaf) leaves.get(i);
      if (leaf.fourCc == leafType) {
        return leaf;
      }
    }
    return null;
  }

  @Override
  public final String toString() {
    // Prints the node's code, followed by the toString of every leaf and, recursively, of every
    // child node.
    return FourCc.fourCcToString(this.fourCc)
        + " leaves: "
        + Arrays.toString(this.leaves.toArray())
        + " containers: "
        + Arrays.toString(this.containers.toArray());
  }
}

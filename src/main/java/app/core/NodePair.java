package app.core;

/**
 * Pairs two OptionArray nodes with an integer weight. sameNode records whether both are the same
 * instance by reference.
 */
public final class NodePair {
   public final boolean sameNode;
   public final OptionArray first;
   public final OptionArray second;
   public final int weight;

   public NodePair(OptionArray first, OptionArray second, int weight) {
      this.first = first;
      this.second = second;
      this.weight = weight;
      this.sameNode = first == second;
   }
}

/*
 * Immutable value for one node of an interactive story: edge and cid ids, title, start position,
 * cursor, cover, and whether it is the current node. Equality, hashing and the text form all cover
 * the seven fields, so two nodes match only when every field agrees.
 */
package app.core;


public final class InteractiveStoryNode {
    public final long cid;
    public final int cursor;
    public final long edgeId;
    public final boolean isCurrentNode;
    public final long startPos;
    public final String title;
    public final String cover;

    public InteractiveStoryNode(long edgeId, long cid, String title, long startPos, int cursor, boolean isCurrentNode, String cover) {
        this.edgeId = edgeId;
        this.cid = cid;
        this.title = title;
        this.startPos = startPos;
        this.cursor = cursor;
        this.isCurrentNode = isCurrentNode;
        this.cover = cover;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InteractiveStoryNode)) {
            return false;
        }
        InteractiveStoryNode interactiveStoryNode = (InteractiveStoryNode) obj;
        // Strings are compared through UtilsKt.areEqual and primitives with ==, so a differing
        // isCurrentNode alone makes two nodes unequal.
        return this.edgeId == interactiveStoryNode.edgeId && this.cid == interactiveStoryNode.cid && UtilsKt.areEqual(this.title, interactiveStoryNode.title) && this.startPos == interactiveStoryNode.startPos && this.cursor == interactiveStoryNode.cursor && this.isCurrentNode == interactiveStoryNode.isCurrentNode && UtilsKt.areEqual(this.cover, interactiveStoryNode.cover);
    }

    @Override
    public final int hashCode() {
        long edgeId = this.edgeId;
        long cid = this.cid;
        // Each long is folded to an int by XOR-ing its high and low 32 bits, as Long.hashCode
        // does. For example, edgeId 1 and cid 2 give (1*31+2)*31 = 1023 before the title step.
        int titleHash = DrawableUtils.hashStep(((((int) (edgeId ^ (edgeId >>> 32))) * 31) + ((int) (cid ^ (cid >>> 32)))) * 31, 31, this.title);
        long startPos = this.startPos;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. The cover hash
        // is added last and is not multiplied.
        return this.cover.hashCode() + ((((((titleHash + ((int) (startPos ^ (startPos >>> 32)))) * 31) + this.cursor) * 31) + (this.isCurrentNode ? 1231 : 1237)) * 31);
    }

    @Override
    public final String toString() {
        // Builds text such as InteractiveStoryNode(edgeId=1, cid=2, title=..., cover=...) with the
        // fields in declaration order.
        StringBuilder joinWithLong = StringUtils.joinWithLong(this.edgeId, "InteractiveStoryNode(edgeId=", ", cid=");
        joinWithLong.append(this.cid);
        joinWithLong.append(", title=");
        joinWithLong.append(this.title);
        StringUtil.appendWithLong(joinWithLong, ", startPos=", this.startPos, ", cursor=");
        joinWithLong.append(this.cursor);
        joinWithLong.append(", isCurrentNode=");
        joinWithLong.append(this.isCurrentNode);
        joinWithLong.append(", cover=");
        return DrawableUtils.appendAndClose(joinWithLong, this.cover, ")");
    }
}

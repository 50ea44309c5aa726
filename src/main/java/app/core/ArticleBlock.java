/*
 * Immutable pair of an optional text and an optional image URL, with value equality and a hash
 * built from both fields, so two blocks with the same strings are interchangeable.
 */
package app.core;

public final class ArticleBlock {
    public final String text;
    public final String imageUrl;

    /**
     * Bit 0 of i forces text to null and bit 1 forces imageUrl to null, whatever was passed; for
     * example i=3 yields a block with both fields null.
     */
    public ArticleBlock(int i, String str, String str2) {
        String str3 = (i & 1) != 0 ? null : str;
        String str4 = (i & 2) != 0 ? null : str2;
        this.text = str3;
        this.imageUrl = str4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ArticleBlock)) {
                return false;
            }
            ArticleBlock articleBlock = (ArticleBlock) obj;
            if (!UtilsKt.areEqual(this.text, articleBlock.text) || !UtilsKt.areEqual(this.imageUrl, articleBlock.imageUrl)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.text;
        // A null field contributes 0, so a block with both fields null hashes to 0.
        int i = (str == null ? 0 : str.hashCode()) * 31;
        String str2 = this.imageUrl;
        return i + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return UiHelper.concatFive("ArticleBlock(text=", this.text, ", imageUrl=", this.imageUrl, ")");
    }
}

/*
 * Value type locating a thumbnail by image index, row, column and x and y sizes. equals, hashCode
 * and toString all use all five fields, so it works as a map key or set element.
 */
package app.core;

public final class ThumbnailLocation {
    public final int imageIndex;
    public final int row;
    public final int col;
    public final int xSize;
    public final int ySize;

    public ThumbnailLocation(int imageIndex, int row, int col, int xSize, int ySize) {
        this.imageIndex = imageIndex;
        this.row = row;
        this.col = col;
        this.xSize = xSize;
        this.ySize = ySize;
    }

    /**
     * Two locations are equal only when all five int fields match; a null or non-ThumbnailLocation
     * argument returns false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThumbnailLocation)) {
            return false;
        }
        ThumbnailLocation thumbnailLocation = (ThumbnailLocation) obj;
        if (this.imageIndex != thumbnailLocation.imageIndex) {
            return false;
        }
        if (this.row != thumbnailLocation.row) {
            return false;
        }
        if (this.col != thumbnailLocation.col) {
            return false;
        }
        if (this.xSize != thumbnailLocation.xSize) {
            return false;
        }
        if (this.ySize != thumbnailLocation.ySize) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in with a multiplier of 31. For example, (1,2,3,4,5) gives
     * ((((1*31+2)*31+3)*31+4)*31+5) = 986115. Large values wrap around silently under int
     * overflow.
     */
    @Override
    public final int hashCode() {
        return (((((((this.imageIndex * 31) + this.row) * 31) + this.col) * 31) + this.xSize) * 31) + this.ySize;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ThumbnailLocation(imageIndex=");
        stringBuilder.append(this.imageIndex);
        stringBuilder.append(", row=");
        stringBuilder.append(this.row);
        stringBuilder.append(", col=");
        stringBuilder.append(this.col);
        stringBuilder.append(", xSize=");
        stringBuilder.append(this.xSize);
        stringBuilder.append(", ySize=");
        stringBuilder.append(this.ySize);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}

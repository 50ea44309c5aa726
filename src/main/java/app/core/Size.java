package app.core;

/** A width and height pair. */
public final class Size {
  /** A {@link Size} whose {@link #width} and {@link #height} are unknown. */
  public static final Size UNSET = new Size(-1, -1);

  /** Non-negative width, or -1 if unknown. */
  public final int width;
  /** Non-negative height, or -1 if unknown. */
  public final int height;

  static {
    new Size(0, 0);
  }

  public Size(int width, int height) {
    // Each side must be -1 (unknown) or non-negative; anything below -1 throws.
    Assertions.checkArgument(
        (width == -1 || width >= 0)
            && (height == -1 || height >= 0));
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (this == o) {
      return true;
    } else if (o instanceof Size) {
      Size other = (Size) o;
      return this.width == other.width && this.height == other.height;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Width's halves are swapped before the XOR with height, so 1x0 hashes to 65536 and 0x1 hashes
    // to 1.
    return ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2))) ^ height;
  }

  @Override
  public String toString() {
    // Gives for example "1920x1080"; UNSET prints "-1x-1".
    return width + "x" + height;
  }
}

/*
 * Immutable value for one uploader shown in a header: a numeric mid, a name and a face string.
 * equals compares all three fields. hashCode folds mid into an int from its two halves, mixes in
 * uname and then adds face's hash, so equal items always hash alike.
 */
package app.core;

public final class HeaderUpItem
{
  public final long mid;
  public final String uname;
  public final String face;

  public HeaderUpItem(long mid, String uname, String face)
  {
    this.mid = mid;
    this.uname = uname;
    this.face = face;
  }

  @Override
  public final boolean equals(Object object)
  {
    if (this != object)
    {
      if (!(object instanceof HeaderUpItem)) {
        return false;
      }
      HeaderUpItem other = (HeaderUpItem)object;
      if (mid != other.mid) {
        return false;
      }
      if (!UtilsKt.areEqual(uname, other.uname)) {
        return false;
      }
      if (!UtilsKt.areEqual(face, other.face)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode()
  {
    long l = mid;
    int i = DrawableUtils.mixString((int)(l ^ l >>> 32) * 31, 31, uname);
    return face.hashCode() + i;
  }

  @Override
  public final String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // The output reads HeaderUpItem(mid=..., uname=..., face=...).
    localStringBuilder.append("HeaderUpItem(mid=");
    localStringBuilder.append(mid);
    localStringBuilder.append(", uname=");
    localStringBuilder.append(uname);
    localStringBuilder.append(", face=");
    localStringBuilder.append(face);
    localStringBuilder.append(")");
    return localStringBuilder.toString();
  }
}

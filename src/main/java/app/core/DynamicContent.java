/*
 * Immutable value describing the content of one dynamic feed entry. It holds the entry's type,
 * text, cover, video ids and counters, article id, images with their size, comment target and jump
 * link. The constructor's defaultsMask lets a caller leave arguments out, in which case the field
 * gets an empty string, zero or the empty list. equals, hashCode and toString all walk the fields
 * in declaration order, so a new field must be added to all three and to the mask.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class DynamicContent
{
  public final DynamicType kind;
  public final String title;
  public final String desc;
  public final String cover;
  public final String bvid;
  public final long aid;
  public final int duration;
  public final long view;
  public final long danmaku;
  public final long articleId;
  public final String dynamicId;
  public final List images;
  public final int imageWidth;
  public final int imageHeight;
  public final long commentOid;
  public final int commentType;
  public final String jumpUrl;

  // Each set bit in defaultsMask replaces the matching argument with its default value
  public DynamicContent(DynamicType kind, String title, String desc, String cover, String bvid, long aid, int duration, long view, long danmaku, long articleId, String dynamicId,
      ArrayList images, int imageWidth, int imageHeight, long commentOid, int commentType, String jumpUrl, int defaultsMask)
  {
    this.kind = kind;
    // The mask starts at bit 0x2 and no bit resets kind, so kind is always the argument. Example:
    // a mask of 0x806 gives an empty title and desc and EmptyList images, while every other field
    // keeps its argument.
    this.title = (defaultsMask & 2) != 0 ? "" : title;
    this.desc = (defaultsMask & 4) != 0 ? "" : desc;
    this.cover = (defaultsMask & 8) != 0 ? "" : cover;
    this.bvid = (defaultsMask & 0x10) != 0 ? "" : bvid;
    this.aid = (defaultsMask & 0x20) != 0 ? 0L : aid;
    this.duration = (defaultsMask & 0x40) != 0 ? 0 : duration;
    this.view = (defaultsMask & 0x80) != 0 ? 0L : view;
    this.danmaku = (defaultsMask & 0x100) != 0 ? 0L : danmaku;
    this.articleId = (defaultsMask & 0x200) != 0 ? 0L : articleId;
    this.dynamicId = (defaultsMask & 0x400) != 0 ? "" : dynamicId;
    // When bit 0x800 is set, images becomes EmptyList.INSTANCE rather than an empty copy of the
    // argument.
    this.images = (defaultsMask & 0x800) != 0 ? EmptyList.INSTANCE : images;
    this.imageWidth = (defaultsMask & 0x1000) != 0 ? 0 : imageWidth;
    this.imageHeight = (defaultsMask & 0x2000) != 0 ? 0 : imageHeight;
    this.commentOid = (defaultsMask & 0x4000) != 0 ? 0L : commentOid;
    this.commentType = (defaultsMask & 0x8000) != 0 ? 0 : commentType;
    this.jumpUrl = (defaultsMask & 0x10000) != 0 ? "" : jumpUrl;
  }

  @Override
  public final boolean equals(Object object)
  {
    // The same reference is equal at once. Otherwise every field must match: kind by identity,
    // numbers by value, and the strings and image list through UtilsKt.areEqual.
    if (this != object)
    {
      if (!(object instanceof DynamicContent)) {
        return false;
      }
      DynamicContent other = (DynamicContent)object;
      if (kind != other.kind) {
        return false;
      }
      if (!UtilsKt.areEqual(title, other.title)) {
        return false;
      }
      if (!UtilsKt.areEqual(desc, other.desc)) {
        return false;
      }
      if (!UtilsKt.areEqual(cover, other.cover)) {
        return false;
      }
      if (!UtilsKt.areEqual(bvid, other.bvid)) {
        return false;
      }
      if (aid != other.aid) {
        return false;
      }
      if (duration != other.duration) {
        return false;
      }
      if (view != other.view) {
        return false;
      }
      if (danmaku != other.danmaku) {
        return false;
      }
      if (articleId != other.articleId) {
        return false;
      }
      if (!UtilsKt.areEqual(dynamicId, other.dynamicId)) {
        return false;
      }
      if (!UtilsKt.areEqual(images, other.images)) {
        return false;
      }
      if (imageWidth != other.imageWidth) {
        return false;
      }
      if (imageHeight != other.imageHeight) {
        return false;
      }
      if (commentOid != other.commentOid) {
        return false;
      }
      if (commentType != other.commentType) {
        return false;
      }
      if (!UtilsKt.areEqual(jumpUrl, other.jumpUrl)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode()
  {
    // Each field is folded in order as the running hash times 31 plus that field's hash, with the
    // strings and the list going through DrawableUtils helpers that take 31 as the multiplier.
    int i = DrawableUtils.mixString(DrawableUtils.mixString(DrawableUtils.mixString(DrawableUtils.mixString(kind.hashCode() * 31, 31, title), 31, desc), 31, cover), 31, bvid);
    long l = aid;
    // Long fields are folded to an int as the xor of their upper and lower halves, which gives the
    // same result as Long.hashCode.
    int j = ((i + (int)(l ^ l >>> 32)) * 31 + duration) * 31;
    long v = view;
    long d = danmaku;
    long a = articleId;
    j = ((DrawableUtils.mixList(DrawableUtils.mixString((((j + (int)(v ^ v >>> 32)) * 31 + (int)(d ^ d >>> 32)) * 31 + (int)(a ^ a >>> 32)) * 31, 31, dynamicId), 31, images) + imageWidth) * 31 + imageHeight) * 31;
    l = commentOid;
    int k = ((j + (int)(l ^ l >>> 32)) * 31 + commentType) * 31;
    // jumpUrl comes last and is added without another multiply.
    return jumpUrl.hashCode() + k;
  }

  @Override
  public final String toString()
  {
    // The output has the form DynamicContent(kind=..., title=..., ...) with the fields in
    // declaration order.
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("DynamicContent(kind=");
    localStringBuilder.append(kind);
    localStringBuilder.append(", title=");
    localStringBuilder.append(title);
    localStringBuilder.append(", desc=");
    DrawableUtils.appendStrings(localStringBuilder, desc, ", cover=", cover, ", bvid=");
    localStringBuilder.append(bvid);
    localStringBuilder.append(", aid=");
    localStringBuilder.append(aid);
    localStringBuilder.append(", duration=");
    localStringBuilder.append(duration);
    localStringBuilder.append(", view=");
    localStringBuilder.append(view);
    StringUtil.appendWithLong(localStringBuilder, ", danmaku=", danmaku, ", articleId=");
    localStringBuilder.append(articleId);
    localStringBuilder.append(", dynamicId=");
    localStringBuilder.append(dynamicId);
    localStringBuilder.append(", images=");
    localStringBuilder.append(images);
    localStringBuilder.append(", imageWidth=");
    localStringBuilder.append(imageWidth);
    localStringBuilder.append(", imageHeight=");
    localStringBuilder.append(imageHeight);
    localStringBuilder.append(", commentOid=");
    DrawableUtils.appendLongInt(localStringBuilder, commentOid, ", commentType=", commentType);
    localStringBuilder.append(", jumpUrl=");
    localStringBuilder.append(jumpUrl);
    localStringBuilder.append(")");
    return localStringBuilder.toString();
  }
}

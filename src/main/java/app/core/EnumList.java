/*
 * A read-only list over an enum array. Lookups go straight to an element's ordinal, so they assume
 * values[i].ordinal() equals i, as in the array returned by values().
 */
package app.core;

import java.io.Serializable;

/**
 * 把枚举数组当作只读 List 处理。
 */
public final class EnumList extends ReadOnlyList implements Serializable {
  public final Enum[] values;

  public EnumList(Enum[] values) {
    this.values = values;
  }

  // 按 ordinal 取出数组中对应的枚举值，越界时返回 null
  private Enum entryFor(Enum element) {
    int ordinal = element.ordinal();
    if (ordinal >= 0 && ordinal < values.length) {
      return values[ordinal];
    }
    return null;
  }

  @Override
  public int getSize() {
    return values.length;
  }

  @Override
  public boolean contains(Object element) {
    // The identity check rejects a constant of another enum type that has the same ordinal,
    // because the array holds a different object at that index.
    return element instanceof Enum && entryFor((Enum<?>) element) == element;
  }

  @Override
  public Object get(int index) {
    int size = values.length;
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
    }
    return values[index];
  }

  @Override
  public int indexOf(Object element) {
    if (!(element instanceof Enum)) return -1;
    Enum<?> e = (Enum<?>) element;
    // A hit returns the ordinal directly, with no scan of the array.
    return entryFor(e) == e ? e.ordinal() : -1;
  }

  @Override
  public int lastIndexOf(Object element) {
    if (!(element instanceof Enum)) return -1;
    Enum<?> e = (Enum<?>) element;
    // Only the ordinal's slot is checked, so the result always matches indexOf.
    return entryFor(e) == e ? e.ordinal() : -1;
  }
}

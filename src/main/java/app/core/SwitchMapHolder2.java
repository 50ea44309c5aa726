package app.core;

/**
 * Switch lookup tables over the ordinals of {@link ListMode} and
 * {@link DynamicType}; only the second table is published.
 */
public abstract class SwitchMapHolder2 {
  /**
   * This table is indexed by DynamicType ordinal and holds case numbers 1 to 7. Any ordinal that
   * is not listed stays 0.
   */
  public static final int[] $SwitchMap$a$aR;

  static {
    int[] kindMap = new int[ListMode.values().length];
    try {
      kindMap[0] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[2] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[5] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[3] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[4] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[1] = 6;
    } catch (NoSuchFieldError e) {}
    int[] stateMap = new int[DynamicType.values().length];
    try {
      stateMap[0] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      stateMap[1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      // Ordinals 2 and 3 map to cases 4 and 3, so the case numbers do not follow ordinal order.
      stateMap[3] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      stateMap[2] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      stateMap[4] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      stateMap[5] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      stateMap[6] = 7;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$a$aR = stateMap;
  }
}

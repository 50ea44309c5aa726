/*
 * Resolves, once at class initialization, the JVM default charset and a Shift_JIS charset.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class CharsetConstants {

  public static final Charset defaultCharset = Charset.defaultCharset();
  /**
   * Null when the runtime has no charset named SJIS, because the lookup failure is swallowed;
   * callers must check before use.
   */
  public static final Charset shiftJisCharset;

  static {
    Charset eucJp = null;
    Charset shiftJis = null;
    try {
      shiftJis = Charset.forName("SJIS");
    } catch (UnsupportedCharsetException e) {
    }

    shiftJisCharset = shiftJis;

    try {
      Charset.forName("GB2312");
    } catch (UnsupportedCharsetException e) {
    }

    try {
      eucJp = Charset.forName("EUC_JP");
    } catch (UnsupportedCharsetException e) {
    }

    Charset sjis = shiftJisCharset;
    if ((sjis == null || !sjis.equals(defaultCharset)) && eucJp != null) {
      eucJp.equals(defaultCharset);
    }

  }
}

/*
 * Looks up Charset constants once, when the class is first used, and keeps only utf8 and usAscii
 * in fields. Every name requested is one that each Java platform must support, so the lookups do
 * not fail during class initialization.
 */
package app.core;

import java.nio.charset.Charset;

public abstract class TextCharsets {
	public static final Charset usAscii;
	public static final Charset utf8;

	static {
		Charset forName = Charset.forName("UTF-8");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName);
		utf8 = forName;
		Charset forName2 = Charset.forName("UTF-16");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName2);
		Charset forName3 = Charset.forName("UTF-16BE");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName3);
		Charset forName4 = Charset.forName("UTF-16LE");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName4);
		Charset forName5 = Charset.forName("US-ASCII");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName5);
		usAscii = forName5;
		Charset forName6 = Charset.forName("ISO-8859-1");
		UtilsKt.checkNotNullExpressionValue("forName(...)", forName6);
	}
}

/*
 * Maps single values for collection pipelines, most often turning a map entry into a query-string
 * pair. The int kind chosen at construction selects a branch in invoke. That branch casts its
 * argument and checks that it is non-null. It then returns one of four things: a pair built from
 * the key, "=" and the encoded value; a field; a JSON string; or a trimmed header value. Values
 * are encoded either with URLEncoder in UTF-8 or with BilibiliApi.urlEncode, depending on the
 * kind, and any exception from a branch, checked or not, leaves invoke as is through sneakyThrow.
 */
package app.core;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ValueTransform so one class can stand for many mapping functions; instances differ
 * only by kind.
 */
public final class QueryPairMapper implements ValueTransform {
    /**
     * Selects the branch: kinds 0 to 28 have branches, and any other value takes the
     * BilibiliApi.urlEncode pair branch that also serves kinds 4, 5 and 7 to 26.
     */
    public final int kind;

    public QueryPairMapper(int kind) {
        this.kind = kind;
    }

    /**
     * The element must be of the type its kind expects: a Map.Entry with a String value for the
     * pair kinds, a BLanaEndpoint for kind 3, a JSONObject for kind 6 and a String for kind 2;
     * other types fail with ClassCastException.
     */
    @Override // app.core.ValueTransform
    public final Object invoke(Object obj) {
        // The try wraps every branch because URLEncoder.encode with a charset name declares
        // UnsupportedEncodingException, a checked exception that invoke does not declare.
        try {
            int i = this.kind;
            if (i == 0) {
                Map.Entry entry = (Map.Entry) obj;
                // A null element throws NullPointerException naming parameter "it" and this
                // method.
                UtilsKt.checkParameterIsNotNull("it", entry);
                // URLEncoder.encode form-encodes the value, turning spaces into "+" and reserved
                // characters into UTF-8 percent escapes, so "a b&c" is passed on as "a+b%26c"; the
                // key is passed unencoded.
                return DrawableUtil.joinPair(entry.getKey(), "=", URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            } else if (i == 1) {
                Map.Entry entry2 = (Map.Entry) obj;
                UtilsKt.checkParameterIsNotNull("it", entry2);
                // Kind 1 does exactly what kind 0 does.
                return DrawableUtil.joinPair(entry2.getKey(), "=", URLEncoder.encode((String) entry2.getValue(), "UTF-8"));
            } else if (i != 2) {
                if (i == 3) {
                    BLanaEndpoint bLanaEndpoint = (BLanaEndpoint) obj;
                    UtilsKt.checkParameterIsNotNull("it", bLanaEndpoint);
                    // Returns the endpoint's enabled field, so this kind yields that value rather
                    // than a pair string.
                    return bLanaEndpoint.enabled;
                } else if (i == 4) {
                    Map.Entry entry3 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry3);
                    Object key = entry3.getKey();
                    BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                    // These kinds encode the value with BilibiliApi.urlEncode instead of
                    // URLEncoder; a non-String value throws ClassCastException at the cast.
                    return DrawableUtil.joinPair(key, "=", BilibiliApi.urlEncode((String) entry3.getValue()));
                } else if (i == 5) {
                    Map.Entry entry4 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry4);
                    Object key2 = entry4.getKey();
                    BilibiliApi bilibiliApi2 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key2, "=", BilibiliApi.urlEncode((String) entry4.getValue()));
                } else if (i == 6) {
                    JSONObject jsonObject = (JSONObject) obj;
                    UtilsKt.checkParameterIsNotNull("it", jsonObject);
                    // optString returns the "codecs" value as a string, or its default when the
                    // key is missing, rather than null.
                    String optString = jsonObject.optString("codecs");
                    UtilsKt.checkNotNullParam("optString(...)", optString);
                    return optString;
                } else if (i == 7) {
                    Map.Entry entry5 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry5);
                    Object key3 = entry5.getKey();
                    BilibiliApi bilibiliApi3 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key3, "=", BilibiliApi.urlEncode((String) entry5.getValue()));
                } else if (i == 8) {
                    Map.Entry entry6 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry6);
                    Object key4 = entry6.getKey();
                    BilibiliApi bilibiliApi4 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key4, "=", BilibiliApi.urlEncode((String) entry6.getValue()));
                } else if (i == 9) {
                    Map.Entry entry7 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry7);
                    Object key5 = entry7.getKey();
                    BilibiliApi bilibiliApi5 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key5, "=", BilibiliApi.urlEncode((String) entry7.getValue()));
                } else if (i == 10) {
                    Map.Entry entry8 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry8);
                    Object key6 = entry8.getKey();
                    BilibiliApi bilibiliApi6 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key6, "=", BilibiliApi.urlEncode((String) entry8.getValue()));
                } else if (i == 11) {
                    Map.Entry entry9 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry9);
                    Object key7 = entry9.getKey();
                    BilibiliApi bilibiliApi7 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key7, "=", BilibiliApi.urlEncode((String) entry9.getValue()));
                } else if (i == 12) {
                    Map.Entry entry10 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry10);
                    Object key8 = entry10.getKey();
                    BilibiliApi bilibiliApi8 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key8, "=", BilibiliApi.urlEncode((String) entry10.getValue()));
                } else if (i == 13) {
                    Map.Entry entry11 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry11);
                    Object key9 = entry11.getKey();
                    BilibiliApi bilibiliApi9 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key9, "=", BilibiliApi.urlEncode((String) entry11.getValue()));
                } else if (i == 14) {
                    Map.Entry entry12 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry12);
                    Object key10 = entry12.getKey();
                    BilibiliApi bilibiliApi10 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key10, "=", BilibiliApi.urlEncode((String) entry12.getValue()));
                } else if (i == 15) {
                    Map.Entry entry13 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry13);
                    Object key11 = entry13.getKey();
                    BilibiliApi bilibiliApi11 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key11, "=", BilibiliApi.urlEncode((String) entry13.getValue()));
                } else if (i == 16) {
                    Map.Entry entry14 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry14);
                    Object key12 = entry14.getKey();
                    BilibiliApi bilibiliApi12 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key12, "=", BilibiliApi.urlEncode((String) entry14.getValue()));
                } else if (i == 17) {
                    Map.Entry entry15 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry15);
                    Object key13 = entry15.getKey();
                    BilibiliApi bilibiliApi13 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key13, "=", BilibiliApi.urlEncode((String) entry15.getValue()));
                } else if (i == 18) {
                    Map.Entry entry16 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry16);
                    Object key14 = entry16.getKey();
                    BilibiliApi bilibiliApi14 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key14, "=", BilibiliApi.urlEncode((String) entry16.getValue()));
                } else if (i == 19) {
                    Map.Entry entry17 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry17);
                    Object key15 = entry17.getKey();
                    BilibiliApi bilibiliApi15 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key15, "=", BilibiliApi.urlEncode((String) entry17.getValue()));
                } else if (i == 20) {
                    Map.Entry entry18 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry18);
                    Object key16 = entry18.getKey();
                    BilibiliApi bilibiliApi16 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key16, "=", BilibiliApi.urlEncode((String) entry18.getValue()));
                } else if (i == 21) {
                    Map.Entry entry19 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry19);
                    Object key17 = entry19.getKey();
                    BilibiliApi bilibiliApi17 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key17, "=", BilibiliApi.urlEncode((String) entry19.getValue()));
                } else if (i == 22) {
                    Map.Entry entry20 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry20);
                    Object key18 = entry20.getKey();
                    BilibiliApi bilibiliApi18 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key18, "=", BilibiliApi.urlEncode((String) entry20.getValue()));
                } else if (i == 23) {
                    Map.Entry entry21 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry21);
                    Object key19 = entry21.getKey();
                    BilibiliApi bilibiliApi19 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key19, "=", BilibiliApi.urlEncode((String) entry21.getValue()));
                } else if (i == 24) {
                    Map.Entry entry22 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry22);
                    Object key20 = entry22.getKey();
                    BilibiliApi bilibiliApi20 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key20, "=", BilibiliApi.urlEncode((String) entry22.getValue()));
                } else if (i == 25) {
                    Map.Entry entry23 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry23);
                    Object key21 = entry23.getKey();
                    BilibiliApi bilibiliApi21 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key21, "=", BilibiliApi.urlEncode((String) entry23.getValue()));
                } else if (i == 26) {
                    Map.Entry entry24 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry24);
                    Object key22 = entry24.getKey();
                    BilibiliApi bilibiliApi22 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key22, "=", BilibiliApi.urlEncode((String) entry24.getValue()));
                } else if (i == 27) {
                    Map.Entry entry25 = (Map.Entry) obj;
                    // The name "<destruct>" appears in the NullPointerException message for a null
                    // entry; kind 27 casts the key to String and builds the pair with joinStrings
                    // rather than joinPair.
                    UtilsKt.checkParameterIsNotNull("<destruct>", entry25);
                    return DrawableUtil.joinStrings((String) entry25.getKey(), "=", URLEncoder.encode((String) entry25.getValue(), "UTF-8"));
                } else if (i != 28) {
                    Map.Entry entry26 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry26);
                    Object key23 = entry26.getKey();
                    BilibiliApi bilibiliApi23 = BilibiliApi.INSTANCE;
                    return DrawableUtil.joinPair(key23, "=", BilibiliApi.urlEncode((String) entry26.getValue()));
                } else {
                    Map.Entry entry27 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("<destruct>", entry27);
                    Object key24 = entry27.getKey();
                    // Kind 28 also rejects a null key or value, with the messages "component1(...)
                    // must not be null" and "component2(...) must not be null", before any
                    // encoding.
                    UtilsKt.checkNotNullParam("component1(...)", key24);
                    String str = (String) key24;
                    Object value = entry27.getValue();
                    UtilsKt.checkNotNullParam("component2(...)", value);
                    return DrawableUtil.joinStrings(str, "=", URLEncoder.encode((String) value, "UTF-8"));
                }
            } else {
                // Strips a leading "Cookie:" or "Set-Cookie:" header name from the line.
                String line = (String) obj;
                // requireNamed checks the line under the name "it", and its result is the string
                // worked on and returned.
                String requireNamed = DrawableUtil.requireNamed(line, "it", line);
                // A result above 0 means a colon follows at least one character of header name.
                int indexOfChar = StringUtils2.indexOfChar(requireNamed, ':', 0, 6);
                // A line with no colon, or with a colon as its first character, is returned
                // unchanged.
                if (indexOfChar > 0) {
                    String substring = requireNamed.substring(0, indexOfChar);
                    UtilsKt.checkNotNullParam("substring(...)", substring);
                    // The name is trimmed, so " Cookie :x=1" still matches.
                    String headerName = StringUtils2.trim(substring).toString();
                    // Any name beginning with "Cookie" or "Set-Cookie" qualifies: "Set-Cookie:
                    // a=1; Path=/" becomes "a=1; Path=/".
                    if (StringUtils3.startsWith(headerName, "Cookie") || StringUtils3.startsWith(headerName, "Set-Cookie")) {
                        String substring2 = requireNamed.substring(indexOfChar + 1);
                        UtilsKt.checkNotNullParam("substring(...)", substring2);
                        // Only the text after the colon is kept, trimmed of surrounding
                        // whitespace.
                        requireNamed = StringUtils2.trim(substring2).toString();
                    }
                }
                return requireNamed;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws before it can return, so this throw only lets the catch end the
            // method; the original throwable keeps its own type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones such as from URLEncoder, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased at run time, so it never fails and the
        // original throwable propagates as is, checked or not.
        throw (T) thrown;
    }
}

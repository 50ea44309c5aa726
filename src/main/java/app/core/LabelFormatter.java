/*
 * Turns one input into one output by the kind fixed at construction. Most kinds turn a map entry
 * into a key=value pair with an encoded value; others build short labels from ids, trim or
 * unescape strings, reduce a host to a name, unwrap a tab view or test for a regular file. Kinds
 * 14, 16, 17, 18, 25 and 26 only check the input for null and return MediaHelper.UNIT. Any
 * throwable raised inside, checked or not, leaves invoke unchanged through rethrowUnchecked.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LabelFormatter implements ValueTransform {
    /**
     * Chooses the branch of invoke; any value outside 0 to 28, negatives included, falls to the
     * File case, where a non-File input throws ClassCastException.
     */
    public final int kind;

    public LabelFormatter(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                // Kinds 0 to 4 and 7 to 11 are identical: the entry's key is joined with "=" to
                // its value after BilibiliApi.encodeValue, so the value must be a String.
                case 0:
                    Map.Entry entry = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry);
                    return StringJoin.join(entry.getKey(), "=", BilibiliApi.encodeValue((String) entry.getValue()));
                case 1:
                    Map.Entry entry2 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry2);
                    return StringJoin.join(entry2.getKey(), "=", BilibiliApi.encodeValue((String) entry2.getValue()));
                case 2:
                    Map.Entry entry3 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry3);
                    return StringJoin.join(entry3.getKey(), "=", BilibiliApi.encodeValue((String) entry3.getValue()));
                case 3:
                    Map.Entry entry4 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry4);
                    return StringJoin.join(entry4.getKey(), "=", BilibiliApi.encodeValue((String) entry4.getValue()));
                case 4:
                    Map.Entry entry5 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry5);
                    return StringJoin.join(entry5.getKey(), "=", BilibiliApi.encodeValue((String) entry5.getValue()));
                case 5:
                    // Kinds 5 and 6 append ":2" to the long, so 123 becomes "123:2"; a null input
                    // fails when it is unboxed.
                    return ((Long) obj).longValue() + ":2";
                case 6:
                    return ((Long) obj).longValue() + ":2";
                case 7:
                    Map.Entry entry6 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry6);
                    return StringJoin.join(entry6.getKey(), "=", BilibiliApi.encodeValue((String) entry6.getValue()));
                case 8:
                    Map.Entry entry7 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry7);
                    return StringJoin.join(entry7.getKey(), "=", BilibiliApi.encodeValue((String) entry7.getValue()));
                case 9:
                    Map.Entry entry8 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry8);
                    return StringJoin.join(entry8.getKey(), "=", BilibiliApi.encodeValue((String) entry8.getValue()));
                case 10:
                    Map.Entry entry9 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry9);
                    return StringJoin.join(entry9.getKey(), "=", BilibiliApi.encodeValue((String) entry9.getValue()));
                case 11:
                    Map.Entry entry10 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry10);
                    return StringJoin.join(entry10.getKey(), "=", BilibiliApi.encodeValue((String) entry10.getValue()));
                case 12:
                    DynUpItem dynUpItem = (DynUpItem) obj;
                    UtilsKt.checkParameterIsNotNull("it", dynUpItem);
                    // The name passes through StringUtils2.take with 8 before it is joined to the uid
                    // with a colon.
                    return dynUpItem.uid + ":" + StringUtils2.take(dynUpItem.name, 8);
                case 13:
                    Map.Entry entry11 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry11);
                    // Unlike the other entry kinds this uses URLEncoder with UTF-8, which encodes
                    // a space as "+"; its checked UnsupportedEncodingException is passed on by the
                    // catch below.
                    return StringJoin.join(entry11.getKey(), "=", URLEncoder.encode((String) entry11.getValue(), "UTF-8"));
                case 14:
                    UtilsKt.checkParameterIsNotNull("it", (String) obj);
                    return MediaHelper.UNIT;
                case 15:
                    String str = (String) obj;
                    int sharedIndex = DynamicDetailActivity.STATE_DEFAULT;
                    UtilsKt.checkParameterIsNotNull("it", str);
                    // Trims trailing whitespace only
                    int length = str.length();
                    // For "ab \t" the index stops at 1 and the result is "ab"; an empty or
                    // all-blank string reaches -1 and returns "", and leading whitespace is kept.
                    do {
                        length--;
                        if (length < 0) {
                            return "";
                        }
                    } while (Character.isWhitespace(str.charAt(length)));
                    return str.subSequence(0, length + 1).toString();
                case 16:
                    UtilsKt.checkParameterIsNotNull("it", (List) obj);
                    return MediaHelper.UNIT;
                case 17:
                    UtilsKt.checkParameterIsNotNull("it", obj);
                    return MediaHelper.UNIT;
                case 18:
                    UtilsKt.checkParameterIsNotNull("it", (VideoItem) obj);
                    return MediaHelper.UNIT;
                case 19:
                    return StringUtils.concatLong((Long) obj, "av_");
                case 20:
                    InteractiveStoryNode interactiveStoryNode = (InteractiveStoryNode) obj;
                    UtilsKt.checkParameterIsNotNull("it", interactiveStoryNode);
                    // edgeId 7 on the current node gives "7:1" and on any other node "7:0".
                    return interactiveStoryNode.edgeId + ":" + (interactiveStoryNode.isCurrentNode ? 1 : 0);
                case 21:
                    // The section class of this kind is not in the program (nothing builds kind 21);
                    // its label is the value's own text.
                    UtilsKt.checkParameterIsNotNull("it", obj);
                    String name = String.valueOf(obj);
                    UtilsKt.checkNotNullParam("name", name);
                    return name;
                case 22:
                    String str2 = (String) obj;
                    UtilsKt.checkParameterIsNotNull("it", str2);
                    RegexPattern pattern = ManifestUrls.REPRESENTATION_PATTERN;
                    // Kinds 22 and 28 both end in MediaUtils.nameFromAuthority; here it gets the
                    // input string directly, while kind 28 first extracts the host and port.
                    return MediaUtils.nameFromAuthority(str2);
                case 23:
                    RegexMatch regexMatch = (RegexMatch) obj;
                    UtilsKt.checkParameterIsNotNull("it", regexMatch);
                    RegexPattern pattern2 = ManifestUrls.REPRESENTATION_PATTERN;
                    // "&amp;" is replaced last, so "&amp;lt;" ends as "&lt;" and is not turned
                    // into "<"; only group 1 of the match is decoded.
                    return StringUtils3.replace(StringUtils3.replace(StringUtils3.replace(StringUtils3.replace(StringUtils3.replace((String) ((ReversibleMatchList) regexMatch.getGroups()).get(1), "&lt;", "<"), "&gt;", ">"), "&quot;", "\""), "&apos;", "'"), "&amp;", "&");
                case 24:
                    Map.Entry entry12 = (Map.Entry) obj;
                    UtilsKt.checkParameterIsNotNull("it", entry12);
                    // Unlike the other entry kinds, nothing is encoded, and a null value becomes
                    // "key=null" through string concatenation.
                    return entry12.getKey() + "=" + entry12.getValue();
                case 25:
                    UtilsKt.checkParameterIsNotNull("it", obj);
                    return MediaHelper.UNIT;
                case 26:
                    UtilsKt.checkParameterIsNotNull("it", obj);
                    return MediaHelper.UNIT;
                case 27:
                    View view = (View) obj;
                    Set set = NativeMainActivity.preloadTabIndices;
                    UtilsKt.checkParameterIsNotNull("tab", view);
                    // Only a FrameLayout is unwrapped to its first child when it has one; any
                    // other view, including other ViewGroups, is returned as it is.
                    ViewGroup viewGroup = (ViewGroup) (!(view instanceof FrameLayout) ? null : view);
                    if (viewGroup != null) {
                        View childAt = viewGroup.getChildAt(0);
                        if (childAt != null) {
                            return childAt;
                        }
                    }
                    return view;
                case 28:
                    String str3 = (String) obj;
                    WeakReference weakReference = NativePlayerActivity.instanceRef;
                    UtilsKt.checkParameterIsNotNull("u", str3);
                    // When no host and port can be extracted the label is "?"; otherwise that text
                    // goes through MediaUtils.nameFromAuthority.
                    String hostPort = StreamUrls.getHostPort(str3);
                    if (hostPort != null) {
                        RegexPattern pattern3 = ManifestUrls.REPRESENTATION_PATTERN;
                        hostPort = MediaUtils.nameFromAuthority(hostPort);
                    } else {
                        hostPort = "?";
                    }
                    return hostPort;
                default:
                    File file = (File) obj;
                    UtilsKt.checkParameterIsNotNull("it", file);
                    // Returns a Boolean that is true only for an existing regular file, so a
                    // directory or a missing path gives false.
                    return Boolean.valueOf(file.isFile());
            }
        } catch (Throwable thrown) {
            // Going through the generic helper lets checked exceptions leave invoke, which
            // declares none, with their own type rather than wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable itself is thrown; the declared
        // RuntimeException return is never produced and only lets the caller write throw.
        throw (T) thrown;
    }
}

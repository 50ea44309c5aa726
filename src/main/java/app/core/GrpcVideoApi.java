/*
 * Builds protobuf request bodies by hand, sends them as unary gRPC calls through
 * BiliUtil.grpcUnaryCall, and decodes the replies into app models or org.json objects. Decoding
 * never uses generated message classes: extractFields, readLongField, readStringField,
 * parseStringsPath and readString walk wire-format tags directly. Absent fields come back as 0,
 * empty text, null or empty lists. getVideoInfo chains buildVideoInfoRequest, the call and
 * parseVideoInfo. getReplies, parseReply and parseMainList turn reply payloads into JSON. The only
 * state any method writes is the shared lastError, set by getVideoInfo; calls need no particular
 * order.
 */
package app.core;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the decoders treat absent fields as 0, empty text, null or empty
 * lists rather than as errors.
 */
public final class GrpcVideoApi {

    /**
     * Holds the reason for the most recent getVideoInfo failure. Every failing path in that method
     * sets it, and a successful parse clears it to null. It is volatile so other threads see the
     * latest write, but concurrent calls overwrite one another's value.
     */
    public static volatile String lastError;
    /**
     * Group 1 captures an integer or decimal number and group 2 an optional single unit character,
     * with any whitespace allowed between them.
     */
    public static final RegexPattern numberPattern = new RegexPattern("(\\d+(?:\\.\\d+)?)\\s*([万亿]?)");
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Writes the bvid string in field 2 when it is non-blank, otherwise the numeric aid in field
     * 1, never both. Two fixed strings follow in fields 4 and 5. Example: a blank bvid with aid
     * 170001 gives field 1 = 170001 plus the fixed strings.
     */
    public static byte[] buildVideoInfoRequest(long aid, String bvid, boolean includeRelated) {
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        ProtoWriter writer = new ProtoWriter(19);
        if (!StringUtils2.isNullOrBlank(bvid)) {
            writer.writeString(bvid, 2);
        } else {
            writer.writeInt64(1, aid);
        }

        writer.writeString("united.player-video-detail.0.0", 4);
        writer.writeString("main.space-contribution.0.0", 5);
        // Without related content the request ends here and has no field 11. getVideoInfo clears
        // includeRelated when bit value 4 is set in its flags.
        if (!includeRelated) {
            return writer.toByteArray();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Field 11 carries the varint 18 followed by a zero byte.
        long value = 18L;
        // Standard varint encoding puts seven bits in each byte, least significant group first,
        // with 0x80 marking that more bytes follow. For 18 the first pass gives low = 18 and value
        // = 0, so the bytes 18 and 0 are written and the loop exits. A value of 200 would first
        // emit (200 & 0x7F) | 0x80 = 0xC8, then 1, then the zero.
        while (true) {
            int low = (int) (value & 0x7FL);
            value >>>= 7;

            if (value == 0L) {
                stream.write(low);
                stream.write(0);
                byte[] bytes = stream.toByteArray();
                UtilsKt.checkNotNullParam("toByteArray(...)", bytes);
                // The bytes are wrapped as a length-delimited field 11, so the outer message sees
                // them as one embedded value.
                writer.writeBytes(11, bytes);
                break;
            }

            stream.write(low | 0x80);
        }

        return writer.toByteArray();
    }

    /**
     * Writes the bvid in field 2, or a literal aid of 0 in field 1 when the bvid is blank, plus
     * one fixed string in field 4. An embedded message goes in field 7, holding the constant 20 in
     * field 1 and nextOffset in field 2. Both arguments must be non-null.
     */
    public static byte[] buildVideoPageRequest(String bvid, String nextOffset) {
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        UtilsKt.checkParameterIsNotNull("nextOffset", nextOffset);

        ProtoWriter writer = new ProtoWriter(19);
        if (!StringUtils2.isNullOrBlank(bvid)) {
            writer.writeString(bvid, 2);
        } else {
            writer.writeInt64(1, 0L);
        }

        writer.writeString("united.player-video-detail.0.0", 4);

        // A separate writer produces the nested message so that its bytes can be length-prefixed
        // as field 7 of the outer one.
        ProtoWriter page = new ProtoWriter(19);
        page.writeInt32(1, 20);
        page.writeString(nextOffset, 2);
        writer.writeBytes(7, page.toByteArray());
        return writer.toByteArray();
    }

    /**
     * Sends one best-effort call for uid and discards the payload. It returns silently when there
     * is no usable access token or when uid is zero or less. Any exception, or a non-zero gRPC
     * status, is only logged and never reaches the caller.
     */
    public static void markDynAllRead(long uid) {
        SharedPreferences prefs = AccountStore.getActivePrefs();
        // The token is read from the active account's preferences on every call, and missing
        // preferences are treated like a missing token.
        String accessToken = prefs != null ? prefs.getString("access_token", null) : null;
        if (accessToken == null || StringUtils2.isNullOrBlank(accessToken) || uid <= 0L) {
            return;
        }

        try {
            ProtoWriter writer = new ProtoWriter(19);
            writer.writeInt64(1, uid);

            // The tag and value are written as raw varints. Under the wire-format rule tag = field
            // << 3 | type, 32 is field 4 with the varint type, so field 4 is emitted explicitly as
            // 0.
            writer.writeVarint(32);
            writer.writeVarint(0);
            writer.writeInt32(6, 8);

            UnaryResponse unaryResponse = BiliUtil.grpcUnaryCall(
                "/bilibili.app.dynamic.v2.Dynamic/DynAllPersonal",
                accessToken,
                writer.toByteArray()
            );

            // A null response means no reply arrived, and it is not logged.
            if (unaryResponse == null) {
                return;
            }

            String grpcStatus = unaryResponse.grpcStatus;
            // An empty status counts as success; only an explicit status other than "0" is logged.
            if (grpcStatus.length() > 0 && !grpcStatus.equals("0")) {
                Log.w(
                    "BilibiliGrpcApi",
                    "DynAllPersonal(mark-read) uid=" + uid + " grpc=" + grpcStatus
                        + " bili=" + unaryResponse.biliStatusCode + " msg=" + unaryResponse.grpcMessage
                );
            }
        } catch (Exception e) {
            Log.w("BilibiliGrpcApi", "dynAllMarkRead uid=" + uid + " failed: " + e.getMessage());
        }
    }

    /**
     * Requests a list and parses each length-delimited field 1 of the payload into a DynUpItem.
     * Returns null for a missing token, a null response, a non-zero gRPC status or any exception.
     * Otherwise it returns the parsed list, which may be empty.
     */
    public static ArrayList getDynMixUpList(int sort, int flags) {
        // Bit 0 of flags overrides sort. Example: sort 0 with flags 1 sends 2, and flags 0 sends
        // sort unchanged.
        int reqSort = (flags & 1) != 0 ? 2 : sort;

        SharedPreferences prefs = AccountStore.getActivePrefs();
        String accessToken = prefs != null ? prefs.getString("access_token", null) : null;
        if (accessToken == null || StringUtils2.isNullOrBlank(accessToken)) {
            return null;
        }

        try {
            ProtoWriter writer = new ProtoWriter(19);
            writer.writeInt32(1, reqSort);

            UnaryResponse unaryResponse = BiliUtil.grpcUnaryCall(
                "/bilibili.app.dynamic.v2.Dynamic/DynMixUpListViewMore",
                accessToken,
                writer.toByteArray()
            );

            if (unaryResponse == null) {
                return null;
            }

            String grpcStatus = unaryResponse.grpcStatus;
            if (grpcStatus.length() > 0 && !grpcStatus.equals("0")) {
                Log.w(
                    "BilibiliGrpcApi",
                    "DynMixMore grpc=" + grpcStatus + " bili=" + unaryResponse.biliStatusCode
                        + " msg=" + unaryResponse.grpcMessage
                );
                return null;
            }

            // Each field 1 occurrence is one entry; all other payload fields are ignored.
            ArrayList entries = extractFields(1, unaryResponse.payload);
            ArrayList parsed = new ArrayList();

            for (Object entry : entries) {
                byte[] entryBytes = (byte[]) entry;

                long uid = readLongField(entryBytes, new int[]{1});
                DynUpItem item;
                // Entries without a positive varint field 1 are dropped rather than kept with a
                // zero uid.
                if (uid <= 0L) {
                    item = null;
                } else {
                    String rawName = readStringField(entryBytes, new int[]{5});
                    if (rawName == null) {
                        rawName = "";
                    }

                    String rawFace = readStringField(entryBytes, new int[]{6});
                    if (rawFace == null) {
                        rawFace = "";
                    }

                    // Name and face come from string fields 5 and 6 with whitespace collapsed,
                    // defaulting to empty. hasUpdate is true only when varint field 3 is exactly
                    // 1, so a value of 2 counts as false.
                    item = new DynUpItem(uid, rawName, rawFace, readLongField(entryBytes, new int[]{3}) == 1L);
                }

                if (item != null) {
                    parsed.add(item);
                }
            }

            // The counts below only feed the diagnostic log line and do not change the returned
            // list.
            int totalItems = entries.size();
            int keptItems = parsed.size();

            int hasUpdateCount;
            if (parsed.isEmpty()) {
                hasUpdateCount = 0;
            } else {
                hasUpdateCount = 0;
                for (Object item : parsed) {
                    if (((DynUpItem) item).hasUpdate) {
                        hasUpdateCount++;
                        // A negative counter would mean it wrapped past Integer.MAX_VALUE, which
                        // the helper reports as an overflow.
                        if (hasUpdateCount < 0) {
                            UtilsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
            }

            int blankNameCount;
            if (parsed.isEmpty()) {
                blankNameCount = 0;
            } else {
                blankNameCount = 0;
                for (Object item : parsed) {
                    if (StringUtils2.isNullOrBlank(((DynUpItem) item).name)) {
                        blankNameCount++;
                        if (blankNameCount < 0) {
                            UtilsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
            }

            int blankFaceCount;
            if (parsed.isEmpty()) {
                blankFaceCount = 0;
            } else {
                blankFaceCount = 0;
                for (Object item : parsed) {
                    if (StringUtils2.isNullOrBlank(((DynUpItem) item).face)) {
                        blankFaceCount++;
                        if (blankFaceCount < 0) {
                            UtilsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
            }

            // Only the first three parsed items are rendered, so the log line stays bounded
            // however long the list is.
            List sample = CollectionUtils.takeFirst(3, parsed);

            // This summary is logged at warning level on every successful parse, not only on
            // failures.
            Log.w(
                "BilibiliGrpcApi",
                "DynMixMore sort=" + reqSort
                    + " entries=" + totalItems
                    + " parsed=" + keptItems
                    + " hasUpdate=" + hasUpdateCount
                    + " blankName=" + blankNameCount
                    + " blankFace=" + blankFaceCount
                    + " sample=" + CollectionUtils.joinTransformed(sample, ", ", null, new LabelFormatter(12), 31)
            );

            return parsed;
        } catch (Exception e) {
            Log.e("BilibiliGrpcApi", "dynMixUpListMore failed", e);
            return null;
        }
    }

    /**
     * Requests one page of replies under root and converts them to JSON. Returns null when the
     * call yields nothing, when isSuccess rejects the response, or when the payload lacks field 3.
     * Otherwise it returns a SaveResult of the {replies, page:{count}} object and the next cursor
     * string. The from argument goes where the other calls pass the access token, and page appears
     * only in the log.
     */
    public static SaveResult getReplies(long oid, long root, int type, String cursor, int page, String from)
            throws JSONException {
        long oidCopy = oid;
        long rootCopy = root;

        ProtoWriter paginationWriter = new ProtoWriter(19);
        // The size sent is the constant 10, passed with the bounds 1 and 20.
        paginationWriter.writeInt32(1, UtilsKt.coerceInInt(10, 1, 20));
        paginationWriter.writeString(cursor, 2);

        byte[] paginationBytes = paginationWriter.toByteArray();

        ProtoWriter writer = new ProtoWriter(19);
        writer.writeInt64(1, oidCopy);

        long typeValue = type;
        writer.writeInt64(2, typeValue);
        writer.writeInt64(3, rootCopy);
        writer.writeInt32(7, 3);
        writer.writeBytes(8, paginationBytes);

        byte[] requestBytes = writer.toByteArray();

        // cursor must be non-null because its length is read. Only whether a cursor was supplied
        // is logged, not its value.
        int cursorLength = cursor.length();
        boolean hasCursor = cursorLength > 0;

        StringBuilder requestLog = StringUtil.builderWithLong(
            oidCopy,
            "getReplies source=app transport=grpc endpoint=/bilibili.main.community.reply.v1.Reply/DetailList oid=",
            " root="
        );
        DrawableUtils.appendLongInt(requestLog, rootCopy, " type=", type);
        Log.w("BilibiliGrpcApi",
            requestLog.append(" page=").append(page).append(" cursor=").append(hasCursor).toString());

        UnaryResponse response =
            BiliUtil.grpcUnaryCall("/bilibili.main.community.reply.v1.Reply/DetailList", from, requestBytes);
        if (response == null) {
            return null;
        }

        byte[] payload = response.payload;
        int httpCode = response.httpCode;

        String grpcStatus = response.grpcStatus;
        // Blank statuses are shown as <absent> in the log only; isSuccess still reads the original
        // fields.
        if (StringUtils2.isNullOrBlank(grpcStatus)) {
            grpcStatus = "<absent>";
        }

        String biliStatus = response.biliStatusCode;
        if (StringUtils2.isNullOrBlank(biliStatus)) {
            biliStatus = "<absent>";
        }

        // This response log is written before the success check, so rejected responses still leave
        // their http, grpc and bili codes in the log.
        StringBuilder responseLog = StringUtil.builderWithLong(
            oidCopy,
            "getReplies source=app transport=grpc endpoint=/bilibili.main.community.reply.v1.Reply/DetailList oid=",
            " root="
        );
        DrawableUtils.appendLongInt(responseLog, rootCopy, " http=", httpCode);
        Log.w(
            "BilibiliGrpcApi",
            responseLog.append(" grpc=").append((Object) grpcStatus).append(" bili=").append((Object) biliStatus)
                .append(" payload=").append(payload.length).toString()
        );

        if (!isSuccess(response)) {
            return null;
        }

        // Field 3 holds both the reply list and the count; without it there is nothing to return.
        byte[] replyControl = (byte[]) CollectionUtils.firstOrNullList(extractFields(3, payload));
        if (replyControl == null) {
            return null;
        }

        // A missing pagination block becomes an empty buffer, so readString below yields an empty
        // next cursor instead of failing.
        byte[] paginationBlock = (byte[]) CollectionUtils.firstOrNullList(extractFields(8, payload));
        if (paginationBlock == null) {
            paginationBlock = new byte[0];
        }

        JSONArray repliesArray = new JSONArray();
        // Each field 1 of the block is one top-level reply, and parseReply also recurses into that
        // reply's own sub-replies.
        ArrayList replyFields = extractFields(1, replyControl);
        for (Object replyField : replyFields) {
            repliesArray.put(parseReply((byte[]) replyField));
        }

        String nextCursor = readString(1, paginationBlock);

        JSONObject replyControlJson = new JSONObject();
        // The count is varint field 11 of the same block, or 0 when it is absent.
        long replyCount = readLongField(replyControl, new int[]{11});
        JSONObject pageJson = new JSONObject();
        pageJson.put("count", replyCount);

        replyControlJson.put("replies", repliesArray);
        replyControlJson.put("page", pageJson);

        return new SaveResult(replyControlJson, nextCursor);
    }

    /**
     * All four checks must pass: HTTP 2xx, a gRPC status that is blank or "0", an API status that
     * is blank or "0", and a non-empty payload. Example: HTTP 200 with grpc "0" and an empty
     * payload fails. HTTP 200 with no status values and 40 payload bytes passes.
     */
    public static boolean isSuccess(UnaryResponse response) {
        int code = response.httpCode;
        String statusCode = response.biliStatusCode;
        String grpcStatus = response.grpcStatus;

        boolean httpOk = code >= 200 && code < 300;
        boolean grpcOk = StringUtils2.isNullOrBlank(grpcStatus) || grpcStatus.equals("0");
        boolean apiOk = StringUtils2.isNullOrBlank(statusCode) || statusCode.equals("0");
        boolean payloadOk = response.payload.length != 0;

        return httpOk && grpcOk && apiOk && payloadOk;
    }

    // Collects the raw bytes of every length-delimited value stored under fieldNo.
    public static ArrayList extractFields(int fieldNo, byte[] data) {
        ProtoReader reader = new ProtoReader(1, data);
        ArrayList values = new ArrayList();

        // Walks the buffer tag by tag. The field number is in the bits above the lowest three and
        // the wire type is in the lowest three. Example: tag 0x0A is field 1 with type 2.
        while (reader.position < reader.buffer.length) {
            long tagValue = reader.readVarint();
            int field = (int) tagValue;
            int fieldNumber = field >>> 3;
            int wireType = field & 7;
            // Field number 0 is never valid on the wire, so a zero tag ends the scan and keeps
            // what was collected so far.
            if (fieldNumber <= 0) {
                return values;
            }

            // Only length-delimited occurrences are collected. A matching number with another wire
            // type is skipped like any other field.
            if (fieldNumber == fieldNo && wireType == 2) {
                int rawLength = (int) reader.readVarint();
                // A length that turns negative in the int cast is treated as 0. An end past the
                // buffer is cut at the buffer's end, so truncated input yields a shorter slice
                // instead of an exception. Example: a 10-byte buffer with start 6 and length 8
                // gives bytes 6 to 9.
                int length = rawLength < 0 ? 0 : rawLength;

                int start = reader.position;
                int end = start + length;
                if (end > reader.buffer.length) {
                    end = reader.buffer.length;
                }

                byte[] fieldBytes = ListUtils.copyRange(reader.buffer, start, end);
                // Moving position to end consumes the value, so the next pass reads the following
                // tag.
                reader.position = end;
                values.add(fieldBytes);
            } else {
                // Other fields are passed over according to their wire type so the scan stays
                // aligned on tags.
                reader.skipField(wireType);
            }
        }

        return values;
    }

    // Parses counts such as "1.2万" or "3亿" into plain numbers.
    public static Long parseCount(String text) {
        if (text == null) {
            text = "";
        }

        // Commas are stripped first, then the number and optional unit are taken. 万 multiplies by
        // 10,000, 亿 by 100,000,000 and anything else by 1, and the product is rounded. Examples:
        // "1.25万" gives 12500, "2.5亿" gives 250000000, and text with no digits gives null. Null
        // text is treated as empty.
        String normalized = StringUtils3.replace(text, ",", "");
        RegexMatch match = RegexPattern.find(numberPattern, normalized);
        if (match == null) {
            return null;
        }

        Double base = NumberParsing.toDoubleOrNull((String) ((ReversibleMatchList) match.getGroups()).get(1));
        if (base == null) {
            return null;
        }

        double baseValue = base;
        String unit = (String) ((ReversibleMatchList) match.getGroups()).get(2);

        double multiplier;
        if (UtilsKt.areEqual(unit, "万")) {
            multiplier = 10000.0;
        } else if (UtilsKt.areEqual(unit, "亿")) {
            multiplier = 100000000.0;
        } else {
            multiplier = 1.0;
        }

        double result = baseValue * multiplier;
        if (Double.isNaN(result)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }

        // Math.round on a double returns a long and saturates at Long.MAX_VALUE for very large
        // products.
        return Math.round(result);
    }

    // Reads a varint at the given field path; nested paths descend into embedded messages.
    public static long readLongField(byte[] data, int... path) {
        // An empty path names no field and yields 0.
        if (path.length == 0) {
            return 0L;
        }

        // For a multi-step path, each length-delimited occurrence of the first field is searched
        // with the rest of the path, and the first nonzero result wins. Example: path (8, 1) opens
        // each field 8 message and reads its varint field 1. If the first gives 0 and the second
        // gives 57, the result is 57.
        if (path.length != 1) {
            ArrayList nested = extractFields(ArrayUtils.first(path), data);
            Long value = null;

            for (Object entry : nested) {
                int[] remaining = path;
                byte[] nestedBytes = (byte[]) entry;

                // The tail is the last length - 1 entries, that is, the path without its first
                // element; for (8, 1) it is (1).
                int dropCount = path.length - 1;
                if (dropCount < 0) {
                    dropCount = 0;
                }

                List tail;
                if (dropCount < 0) {
                    String message = StringUtil.joinWithInt(dropCount, "Requested element count ", " is less than zero.");
                    throw new IllegalArgumentException(message.toString());
                }

                if (dropCount == 0) {
                    tail = EmptyList.INSTANCE;
                } else {
                    int length = remaining.length;
                    if (dropCount >= length) {
                        List all = ArrayUtils.toList(remaining);
                        tail = all;
                    } else if (dropCount == 1) {
                        int last = remaining[length - 1];
                        tail = UtilsKt.singletonListOf(last);
                    } else {
                        ArrayList parts = new ArrayList(dropCount);
                        int i = length - dropCount;

                        while (i < length) {
                            int part = remaining[i];
                            parts.add(part);
                            i++;
                        }

                        tail = parts;
                    }
                }

                int[] keys = CollectionUtils.toIntArray(tail);

                long nestedValue = readLongField(nestedBytes, Arrays.copyOf(keys, keys.length));
                Long candidate = nestedValue;
                // A nested 0 is treated as not found, so a genuine zero and a missing field look
                // the same to the caller.
                if (nestedValue == 0L) {
                    candidate = null;
                }

                if (candidate != null) {
                    value = candidate;
                    break;
                }
            }

            return value != null ? value : 0L;
        }

        // For a single-step path, the first occurrence with the varint wire type is returned. A
        // length-delimited or fixed-width field with the same number is skipped, and the scan ends
        // with 0 when nothing matches.
        ProtoReader reader = new ProtoReader(1, data);
        while (reader.position < reader.buffer.length) {
            long tagValue = reader.readVarint();
            // The tag is cast to int before it is split, so field numbers come from its low 32
            // bits.
            int field = (int) tagValue;
            int fieldNumber = field >>> 3;
            int wireType = field & 7;

            if (fieldNumber <= 0) {
                return 0L;
            }

            if (fieldNumber == ArrayUtils.first(path) && wireType == 0) {
                return reader.readVarint();
            }

            reader.skipField(wireType);
        }

        return 0L;
    }

    /**
     * Reads the first field fieldNo block and returns its varint field 1 if positive. Otherwise it
     * runs string field 2, then string field 3, through parseCount, and falls back to 0. Example:
     * a varint of 0 with field 2 "1.5万" yields 15000.
     */
    public static long readCountField(int fieldNo, byte[] data) {
        byte[] counter = (byte[]) CollectionUtils.firstOrNullList(extractFields(fieldNo, data));
        if (counter == null) {
            return 0L;
        }

        long actual = readLongField(counter, new int[]{1});
        Long primary = actual;
        if (actual <= 0L) {
            primary = null;
        }

        if (primary != null) {
            return primary;
        }

        Long fallback = parseCount(readStringField(counter, new int[]{2}));
        if (fallback != null) {
            return fallback;
        }

        fallback = parseCount(readStringField(counter, new int[]{3}));
        return fallback != null ? fallback : 0L;
    }

    /**
     * Unlike readStringField, this decodes only the first occurrence as-is, without blank
     * filtering or whitespace collapsing. It returns an empty string rather than null when the
     * field is absent.
     */
    public static String readString(int fieldNo, byte[] data) {
        byte[] bytes = (byte[]) CollectionUtils.firstOrNullList(extractFields(fieldNo, data));
        String value = bytes != null ? new String(bytes, TextCharsets.utf8) : null;
        return value != null ? value : "";
    }

    // Returns the first non-blank, cleanly decoded string at the path, with whitespace collapsed.
    public static String readStringField(byte[] data, int... path) {
        // Every string reachable through the path is gathered first, in wire order, so a later
        // occurrence can stand in for a blank or damaged earlier one.
        Iterable values = (Iterable) parseStringsPath(data, ArrayUtils.toList(path));

        String preferred = null;

        for (Object value : values) {
            String text = (String) value;
            // Text containing U+FFFD is rejected, since Java's String decoding substitutes a
            // replacement character for bytes the charset cannot decode.
            if (!StringUtils2.isNullOrBlank(text) && !StringUtils2.containsChar(text, '\uFFFD')) {
                preferred = (String) value;
                break;
            }
        }

        String text = preferred;
        if (text == null) {
            return null;
        }

        // Runs of whitespace, including newlines and tabs, become single spaces before trimming.
        // Example: "  a\n\tb " becomes "a b".
        Pattern pattern = Pattern.compile("\\s+");
        UtilsKt.checkNotNullParam("compile(...)", pattern);

        String normalized = pattern.matcher(text).replaceAll(" ");
        UtilsKt.checkNotNullParam("replaceAll(...)", normalized);
        return StringUtils2.trim(normalized).toString();
    }

    /**
     * Decodes strings along a field path recursively. An empty path decodes the whole buffer, and
     * a one-element path decodes each matching length-delimited field. A longer path descends into
     * each match with the first element dropped and concatenates the results in wire order. A
     * failed decode drops that entry instead of throwing.
     */
    public static List parseStringsPath(byte[] data, List path) {
        boolean empty = path.isEmpty();
        if (empty) {
            Object result;
            try {
                result = new String(data, TextCharsets.utf8);
            } catch (Throwable cause) {
                result = new ErrorResult(cause);
            }

            // The ErrorResult wrapper is turned into null, so a failed decode contributes nothing
            // to the list.
            if (result instanceof ErrorResult) {
                result = null;
            }

            String value = (String) result;
            return value != null ? UtilsKt.singletonListOf(value) : EmptyList.INSTANCE;
        }

        // The first path element selects the field at this level.
        ArrayList fields = extractFields(((Number) CollectionUtils.first(path)).intValue(), data);

        if (path.size() == 1) {
            ArrayList values = new ArrayList();

            for (Object field : fields) {
                Object value;
                try {
                    value = new String((byte[]) field, TextCharsets.utf8);
                } catch (Throwable cause) {
                    value = new ErrorResult(cause);
                }

                if (value instanceof ErrorResult) {
                    value = null;
                }

                String text = (String) value;
                if (text != null) {
                    values.add(text);
                }
            }

            return (List) values;
        }

        ArrayList nested = new ArrayList();
        for (Object field : fields) {
            // Each matching block is searched independently, so path (8, 1) returns field 1
            // strings from every field 8, not just the first.
            nested.addAll(parseStringsPath((byte[]) field, CollectionUtils.drop(path, 1)));
        }

        return (List) nested;
    }

    /**
     * Fetches and parses one video's details; bit value 4 in flags turns off related content. It
     * returns null and sets lastError in each of these cases: neither a non-blank bvid nor a
     * positive aid is given, the call returns nothing, a status check fails, parsing yields null,
     * or any exception is thrown.
     */
    public static ApiResponse getVideoInfo(int flags, long aid, String bvid) {
        boolean includeRelated = (flags & 4) == 0;
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String accessToken = prefs != null
            ? prefs.getString("access_token", null)
            : null;

        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        // The label used in logs and errors is "bvid=" plus the bvid when one is present,
        // otherwise a label built from the aid.
        String idLabel = !StringUtils2.isNullOrBlank(bvid) ? "bvid=" + bvid : StringUtils.concatLong(aid, "aid=");

        try {
            if (!StringUtils2.isNullOrBlank(bvid) || aid > 0L) {
                byte[] requestBytes = buildVideoInfoRequest(aid, bvid, includeRelated);

                SharedPreferences sessionPrefs = AccountStore.getActivePrefs();
                String sessdata = sessionPrefs != null
                    ? sessionPrefs.getString("sessdata", null)
                    : null;

                // Session state only feeds the log line. The request is sent with the access
                // token, which is passed even when it is null.
                boolean loggedIn = sessdata != null && sessdata.length() != 0 && !AccountStore.isActiveSessionExpired();

                String startLog = "getVideoInfo source=app transport=grpc attempt=primary endpoint=/bilibili.app.viewunite.v1.View/View "
                    + idLabel + " includeRelated=" + includeRelated + " loggedIn=" + loggedIn
                    + " hasAccess=" + !(accessToken == null || StringUtils2.isNullOrBlank(accessToken));

                Log.w("BilibiliGrpcApi", startLog);

                UnaryResponse response = BiliUtil.grpcUnaryCall("/bilibili.app.viewunite.v1.View/View", accessToken, requestBytes);
                if (response == null) {
                    String error = "App gRPC 网络无响应 (" + idLabel + ")";
                    lastError = error;
                    Log.w("BilibiliGrpcApi", "getVideoInfo source=app transport=grpc endpoint=/bilibili.app.viewunite.v1.View/View " + idLabel + " response=null");
                    return null;
                }

                String grpcStatus = response.grpcStatus;
                if (StringUtils2.isNullOrBlank(grpcStatus)) {
                    grpcStatus = "<absent>";
                }

                String biliStatus = response.biliStatusCode;
                if (StringUtils2.isNullOrBlank(biliStatus)) {
                    biliStatus = "<absent>";
                }

                String httpLog = "getVideoInfo source=app transport=grpc endpoint=/bilibili.app.viewunite.v1.View/View "
                    + idLabel + " http=" + response.httpCode + " grpc=" + grpcStatus + " bili=" + biliStatus
                    + " msg='" + response.grpcMessage + "' payload=" + response.payload.length;

                Log.w("BilibiliGrpcApi", httpLog);

                int httpCode = response.httpCode;
                String error = null;
                // Failures are classified in a fixed order: non-2xx HTTP, then a gRPC status other
                // than "0", then an API status other than "0", then an empty payload. The first
                // match becomes the lastError text. Example: HTTP 200 with grpc "5" and bili "1"
                // reports only the gRPC status.
                if (200 <= httpCode && httpCode < 300) {
                    if (!StringUtils2.isNullOrBlank(response.grpcStatus) && !response.grpcStatus.equals("0")) {
                        error = "grpc=" + response.grpcStatus + " " + response.grpcMessage;
                    } else if (!StringUtils2.isNullOrBlank(response.biliStatusCode) && !response.biliStatusCode.equals("0")) {
                        error = "bili=" + response.biliStatusCode + " " + response.grpcMessage;
                    } else if (response.payload.length == 0) {
                        error = "响应为空";
                    } else {
                        error = null;
                    }
                } else {
                    error = "http=" + httpCode;
                }

                if (error != null) {
                    String message = "App gRPC " + error + " (" + idLabel + ")";
                    lastError = message;
                    return null;
                }

                ApiResponse info = parseVideoInfo(response.payload, bvid, aid);
                if (info == null) {
                    String parseError = "App gRPC 响应缺少视频信息 (" + idLabel + ")";
                    lastError = parseError;
                    Log.w("BilibiliGrpcApi", "getVideoInfo source=app transport=grpc endpoint=/bilibili.app.viewunite.v1.View/View " + idLabel + " parse=null");
                    return null;
                }

                // Cleared only after a successful parse, so a message left by an earlier failure
                // disappears once any call succeeds.
                lastError = null;

                VideoInfo videoInfo = info.info;
                UgcSeason season = videoInfo.ugcSeason;
                long resolvedAid = videoInfo.aid;
                long cid = videoInfo.cid;
                int pages = videoInfo.pages.size();

                // -1 marks a null list, which keeps absent tags or related videos distinct from an
                // empty list in the log.
                int tags = info.tags != null ? info.tags.size() : -1;
                int related = info.related != null ? info.related.size() : -1;
                boolean hasAction = info.action != null;
                int staff = info.info.staff.size();

                VideoUpSummary upSummary = info.upSummary;
                long fans = upSummary.fans;
                long archive = upSummary.archiveCount;
                String location = info.info.pubLocation;

                boolean hasSeason = season != null;
                long seasonId = season != null ? season.seasonId : 0L;
                int seasonSections = season != null ? season.sections.size() : 0;

                // The total number of episodes across all sections is used only for logging.
                int seasonEpisodes = 0;
                if (season != null) {
                    for (Object section : season.sections) {
                        seasonEpisodes += ((UgcSection) section).episodes.size();
                    }
                }

                String infoLog = "getVideoInfo source=app transport=grpc " + idLabel
                    + " aid=" + resolvedAid + " cid=" + cid + " pages=" + pages
                    + " tags=" + tags + " related=" + related + " action=" + hasAction
                    + " staff=" + staff + " fans=" + fans + " uploads=" + archive
                    + " pubLocation='" + location + "' ugcSeason=" + hasSeason
                    + " seasonId=" + seasonId + " seasonSections=" + seasonSections
                    + " seasonEpisodes=" + seasonEpisodes;

                Log.w("BilibiliGrpcApi", infoLog);

                return info;
            }

            String missing = "缺少 bvid/aid";
            lastError = missing;
            return null;
        } catch (Exception throwable) {
            // Any exception while building, sending or parsing ends up here. Callers get null plus
            // a message carrying the exception's simple class name and message.
            lastError = DrawableUtils.concat3(
                DrawableUtils.concat5("App gRPC 解析异常 ", throwable.getClass().getSimpleName(), ": ",
                    throwable.getMessage(), " ("),
                idLabel,
                ")"
            );
            Log.e("BilibiliGrpcApi", "getVideoInfo source=app transport=grpc failed " + idLabel, throwable);
            return null;
        }
    }

    /**
     * Decodes the view payload into an ApiResponse. Only the archive block in field 2 is required,
     * and it must yield a positive aid, a non-blank bvid and a positive cid, or null is returned.
     * Every other block is optional and contributes defaults, nulls or empty lists when it is
     * missing.
     */
    public static ApiResponse parseVideoInfo(byte[] view, String requestedBvid, long requestedAid) {
        UtilsKt.checkParameterIsNotNull("requestedBvid", requestedBvid);

        byte[] archive = (byte[]) CollectionUtils.firstOrNullList(extractFields(2, view));
        if (archive == null) {
            return null;
        }

        long actualAid = readLongField(archive, new int[]{1});
        Long aidCandidate = actualAid;
        if (actualAid <= 0L) {
            aidCandidate = null;
        }

        // A positive value from the response always wins. Example: with archive field 1 absent and
        // requestedAid 42, the aid is 42.
        long aid = aidCandidate != null ? aidCandidate : requestedAid;

        String actualBvid = readStringField(archive, 5);
        if (actualBvid == null) {
            actualBvid = "";
        }

        String bvid = !StringUtils2.isNullOrBlank(actualBvid) ? actualBvid : requestedBvid;
        if (StringUtils2.isNullOrBlank(bvid)) {
            // This branch is reached only when neither the response nor the caller supplied a
            // bvid; the resolved aid is converted instead.
            bvid = ViewUtils.aidToBvid(aid);
        }

        long cid = readLongField(archive, new int[]{2});
        // All three identifiers must be valid, so a missing cid fails the whole parse rather than
        // returning a partial video.
        if (aid <= 0L || StringUtils2.isNullOrBlank(bvid) || cid <= 0L) {
            return null;
        }

        // Absent player and card blocks become empty buffers, so every read from them below yields
        // 0 or null instead of failing.
        byte[] player = (byte[]) CollectionUtils.firstOrNullList(extractFields(4, archive));
        if (player == null) {
            player = new byte[0];
        }

        byte[] card = (byte[]) CollectionUtils.firstOrNullList(extractFields(4, view));
        if (card == null) {
            card = new byte[0];
        }

        // This block stays nullable, and when it is missing the action part of the response is
        // null.
        byte[] argue = (byte[]) CollectionUtils.firstOrNullList(extractFields(3, view));

        // Flattens view field 5, then 1, then 2, then 2 into one list. The searches below for
        // fields 3 and 16, for user cards in field 9 and for related videos in field 22 all scan
        // this list. Each search except the card search takes the first item that has the field.
        ArrayList staffSections = extractFields(5, view);
        ArrayList staffPartAll = new ArrayList();
        for (Object section : staffSections) {
            staffPartAll.addAll(extractFields(1, (byte[]) section));
        }

        ArrayList staffPartChildren = new ArrayList();
        for (Object part : staffPartAll) {
            staffPartChildren.addAll(extractFields(2, (byte[]) part));
        }

        ArrayList staffPartVideos = new ArrayList();
        for (Object child : staffPartChildren) {
            staffPartVideos.addAll(extractFields(2, (byte[]) child));
        }

        // This field 3 block drives the tags, the arcType text and the season duration below.
        byte[] season = null;
        for (Object item : staffPartVideos) {
            byte[] field3 = (byte[]) CollectionUtils.firstOrNullList(extractFields(3, (byte[]) item));
            if (field3 != null) {
                season = field3;
                break;
            }
        }

        // Pages come from view field 6, then 2, then each field 5. If either outer block is
        // missing, pages stays null and the fallback page below is used.
        byte[] reply = (byte[]) CollectionUtils.firstOrNullList(extractFields(6, view));
        byte[] arc = reply != null ? (byte[]) CollectionUtils.firstOrNullList(extractFields(2, reply)) : null;

        List pages = null;
        if (arc != null) {
            pages = new ArrayList();
            int index = 0;

            for (Object item : extractFields(5, arc)) {
                // Page numbers are 1-based and advance for every entry, including skipped ones, so
                // numbering follows wire position. Example: if the second of three entries has cid
                // 0, the kept pages are numbered 1 and 3.
                int nextIndex = index + 1;
                if (index < 0) {
                    UtilsKt.throwIndexOverflow();
                    throw null;
                }

                byte[] pageBytes = (byte[]) item;
                long pageCid = readLongField(pageBytes, new int[]{1});
                PageInfo pageInfo;

                if (pageCid <= 0L) {
                    pageInfo = null;
                } else {
                    byte[] dimension = (byte[]) CollectionUtils.firstOrNullList(extractFields(5, pageBytes));
                    String partName = readStringField(pageBytes, 2);
                    if (partName == null) {
                        partName = "";
                    }

                    long rawDuration = readLongField(pageBytes, 3);
                    // Durations above Integer.MAX_VALUE are capped rather than wrapped when
                    // narrowed to int.
                    int duration = (int) (rawDuration > 2147483647L ? 2147483647L : rawDuration);

                    // Vertical when the displayed height exceeds the width, taking rotation into account.
                    boolean isVertical = false;
                    if (dimension != null) {
                        int widthValue = (int) readLongField(dimension, 1);
                        int heightValue = (int) readLongField(dimension, 2);
                        int rotateValue = (int) readLongField(dimension, 3);

                        // Any nonzero rotation swaps the comparison. Example: 1080 × 1920 with
                        // rotation 0 is vertical, and 1920 × 1080 with rotation 90 is also
                        // vertical. Missing or zero dimensions count as not vertical.
                        boolean ok = true;
                        if (widthValue <= 0 || heightValue <= 0) {
                            ok = false;
                        } else if (rotateValue != 0) {
                            ok = widthValue > heightValue;
                        } else {
                            ok = heightValue > widthValue;
                        }

                        isVertical = ok;
                    }

                    pageInfo = new PageInfo(pageCid, partName, nextIndex, duration, isVertical);
                }

                if (pageInfo != null) {
                    pages.add(pageInfo);
                }

                index = nextIndex;
            }
        }

        List safePages = pages != null ? pages : EmptyList.INSTANCE;

        // When no usable page was found, a single page is built from the archive cid, string field
        // 10 and varint field 3. It is numbered 1 and never vertical, so the list is never empty.
        if (safePages.isEmpty()) {
            String fallbackTitle = readStringField(archive, 10);
            if (fallbackTitle == null) {
                fallbackTitle = "";
            }

            long fallbackDuration = readLongField(archive, 3);
            long durationValue = fallbackDuration > 2147483647L ? 2147483647L : fallbackDuration;

            PageInfo fallbackPage = new PageInfo(cid, fallbackTitle, 1, (int) durationValue, false);
            safePages = UtilsKt.singletonListOf(fallbackPage);
        }

        // seasonTags stays null without the field 3 block; a block with no named entries gives an
        // empty list.
        List seasonTags = null;
        if (season != null) {
            seasonTags = new ArrayList();
            ArrayList tags = extractFields(1, season);

            for (Object item : tags) {
                byte[] tag = (byte[]) item;
                String name = readStringField(tag, 2);
                if (name == null) {
                    name = "";
                }

                VideoTag parsedTag = null;
                // Entries with a blank name are dropped, and the bgm flag is set only when string
                // field 4 is exactly "bgm".
                if (!StringUtils2.isNullOrBlank(name)) {
                    String category = readStringField(tag, 4);
                    boolean isBgm = UtilsKt.areEqual(category, "bgm");
                    String uri = readStringField(tag, 3);

                    if (uri == null) {
                        uri = "";
                    }

                    parsedTag = new VideoTag(name, uri, isBgm);
                }

                if (parsedTag != null) {
                    seasonTags.add(parsedTag);
                }
            }
        }

        UgcSeason ugcSeason = null;
        // Only the first item whose field 16 block has a positive id becomes the season; later
        // candidates are skipped by the break below.
        for (Object item : staffPartVideos) {
            byte[] seasonArc = (byte[]) CollectionUtils.firstOrNullList(extractFields(16, (byte[]) item));
            if (seasonArc == null) {
                continue;
            }

            long seasonId = readLongField(seasonArc, new int[]{1});
            if (seasonId <= 0L) {
                continue;
            }

            ArrayList sectionFields = extractFields(5, seasonArc);
            ArrayList sections = new ArrayList(IterableUtils.collectionSizeOrDefault(sectionFields, 10));
            for (Object sectionBytes : sectionFields) {
                ArrayList episodes = new ArrayList();

                for (Object episodeBytes : extractFields(4, (byte[]) sectionBytes)) {
                    byte[] episode = (byte[]) episodeBytes;

                    long episodeAid = readLongField(episode, new int[]{2});
                    long episodeCid = readLongField(episode, new int[]{3});
                    Credit credit;

                    // An episode needs both a positive aid from field 2 and a positive cid from
                    // field 3. Its bvid is derived from the aid rather than read.
                    if (episodeAid <= 0L || episodeCid <= 0L) {
                        credit = null;
                    } else {
                        // The part count is the number of field 11 entries, raised to 1 when there
                        // are none.
                        int partCount = extractFields(11, episode).size();
                        if (partCount < 1) {
                            partCount = 1;
                        }

                        String episodeBvid = ViewUtils.aidToBvid(episodeAid);
                        String title = readStringField(episode, 4);
                        if (title == null) {
                            title = "";
                        }

                        String cover = readStringField(episode, 5);
                        if (cover == null) {
                            cover = "";
                        }

                        // These counts use two-step paths, reading varint field 1 inside the first
                        // field 8 and field 9 blocks that give a nonzero value.
                        long view1 = readLongField(episode, 8, 1);
                        long danmaku = readLongField(episode, 9, 1);
                        long rawDuration = readLongField(episode, 13);
                        int duration = (int) (rawDuration > 2147483647L ? 2147483647L : rawDuration);

                        UgcArcInfo arcInfo = new UgcArcInfo(
                            cover,
                            view1,
                            danmaku,
                            duration,
                            0L,
                            partCount
                        );

                        credit = new Credit(episodeAid, episodeBvid, episodeCid, title, arcInfo);
                    }

                    if (credit != null) {
                        episodes.add(credit);
                    }
                }

                // A section is kept even when all its episodes were dropped, so the section count
                // follows the wire.
                sections.add(new UgcSection(episodes));
            }

            String seasonTitle = readStringField(seasonArc, 2);
            if (seasonTitle == null) {
                seasonTitle = "";
            }

            ugcSeason = new UgcSeason(seasonId, seasonTitle, sections, false);
            break;
        }

        UgcSeason seasonWithFollow = null;
        if (ugcSeason != null) {
            // The follow flag is varint field 4 inside view field 3. The season is rebuilt because
            // it was first created with false.
            long followStatus = readLongField(view, 3, 4);
            boolean followed = followStatus != 0L;

            seasonWithFollow = new UgcSeason(
                ugcSeason.seasonId,
                ugcSeason.title,
                ugcSeason.sections,
                followed
            );
        }

        ArrayList staffCardList = new ArrayList();
        for (Object item : staffPartVideos) {
            staffCardList.addAll(extractFields(9, (byte[]) item));
        }

        ArrayList staffUserCards = new ArrayList();
        for (Object item : staffCardList) {
            staffUserCards.addAll(extractFields(1, (byte[]) item));
        }

        ArrayList staff = new ArrayList();
        for (Object item : staffUserCards) {
            byte[] user = (byte[]) item;
            long mid = readLongField(user, new int[]{1});

            StaffMember member;
            if (mid <= 0L) {
                member = null;
            } else {
                String role = readStringField(user, 3);
                if (role == null) {
                    role = "";
                }

                String name = readStringField(user, 4);
                if (name == null) {
                    name = "";
                }

                String face = readStringField(user, 5);
                if (face == null) {
                    face = "";
                }

                member = new StaffMember(role, mid, name, face);
            }

            if (member != null) {
                staff.add(member);
            }
        }

        // A second pass over the same cards builds pairs of mid and a flag from varint field 2.
        // Cards without a positive mid are skipped in both passes.
        ArrayList followPairs = new ArrayList();
        for (Object item : staffUserCards) {
            byte[] user = (byte[]) item;
            long followMid = readLongField(user, new int[]{1});
            Long midCandidate = followMid;
            if (followMid <= 0L) {
                midCandidate = null;
            }

            SaveResult status = null;
            if (midCandidate != null) {
                long dimensions = readLongField(user, 2);
                status = new SaveResult(midCandidate, dimensions != 0L);
            }

            if (status != null) {
                followPairs.add(status);
            }
        }

        Map followStatusMap = MapUtils.toMap(followPairs);

        // Related videos come from the first item that has field 22, and entries that
        // parseVideoPart rejects are dropped. Without field 22, related stays null, which
        // getVideoInfo logs as -1.
        byte[] playSource = null;
        for (Object item : staffPartVideos) {
            playSource = (byte[]) CollectionUtils.firstOrNullList(extractFields(22, (byte[]) item));
            if (playSource != null) {
                break;
            }
        }

        List related = null;
        if (playSource != null) {
            related = new ArrayList();
            for (Object item : extractFields(1, playSource)) {
                RelatedVideoSummary parsed = parseVideoPart((byte[]) item);
                if (parsed != null) {
                    related.add(parsed);
                }
            }
        }

        String arcType = null;
        if (season != null) {
            // Joins every string at season path 8, then 1, with no separator and trims the result;
            // it is empty when there is no season block.
            Iterable parts = parseStringsPath(season, ListUtils.asList(new Integer[]{8, 1}));
            String joined = CollectionUtils.joinToString(parts, "", null, null, 62);
            arcType = StringUtils2.trim(joined).toString();
        }

        if (arcType == null) {
            arcType = "";
        }

        long action = readLongField(card, 7);
        long uploadCount = readLongField(card, 12);
        String ownerMid = readStringField(card, 3);
        if (ownerMid == null) {
            ownerMid = "";
        }

        String ownerInfo = readStringField(card, 11);
        if (ownerInfo == null) {
            ownerInfo = "";
        }

        // Owner fans prefer a positive varint field 15, then parsed text from field 4, then 0.
        long fansRaw = readLongField(card, 15);
        Long fansCandidate = fansRaw;
        if (fansRaw <= 0L) {
            fansCandidate = null;
        }

        long ownerFans;
        if (fansCandidate != null) {
            ownerFans = fansCandidate;
        } else {
            Long parsedOwnerFans = parseCount(readStringField(card, 4));
            ownerFans = parsedOwnerFans != null ? parsedOwnerFans : 0L;
        }

        Long viewerFansParsed = parseCount(readStringField(card, 5));
        long viewerFans = viewerFansParsed != null ? viewerFansParsed : 0L;

        // viewerActive is false only when varint field 6 is 0 and action is none of 2, 4 or 5.
        // Example: field 6 = 0 with action 4 is still true, while action 3 gives false.
        boolean viewerActive = true;
        if (readLongField(card, 6) == 0L && action != 2L && action != 4L && action != 5L) {
            viewerActive = false;
        }

        VideoUpSummary upSummary = new VideoUpSummary(
            uploadCount,
            ownerMid,
            ownerInfo,
            ownerFans,
            viewerFans,
            viewerActive
        );

        // The flags from fields 1, 2 and 4 are true when nonzero, and the count from field 3 is
        // capped to int.
        VideoAction videoAction = null;
        if (argue != null) {
            long coinRaw = readLongField(argue, 2);
            boolean coin = coinRaw != 0L;
            long coinsRaw = readLongField(argue, 3);
            int coins = (int) (coinsRaw > 2147483647L ? 2147483647L : coinsRaw);
            long likeRaw = readLongField(argue, 1);
            boolean like = likeRaw != 0L;
            long favoriteRaw = readLongField(argue, 4);
            boolean favorite = favoriteRaw != 0L;

            videoAction = new VideoAction(coin, coins, like, favorite);
        }

        String location = readStringField(archive, 10);
        if (location == null) {
            location = "";
        }

        String owner = readStringField(card, 3);
        String ownerName = owner != null ? owner : "";

        long pubdate = readLongField(card, 12);
        String upIdentity = readStringField(card, 11);
        String upIdentityText = upIdentity != null ? upIdentity : "";

        // Without the season block this value is 0.
        long duration = season != null ? readLongField(season, 7) : 0L;

        // View and danmaku read varint field 1 inside the player block's fields 1 and 2. The other
        // statistics are plain varints in fields 3 to 7.
        long viewCount = readLongField(player, 1, 1);
        long danmaku = readLongField(player, 2, 1);

        long rawDuration = readLongField(archive, 3);
        int durationValue = (int) (rawDuration > 2147483647L ? 2147483647L : rawDuration);

        String title = readStringField(archive, 8);
        if (title == null) {
            title = "";
        }

        long like = readLongField(player, 7);
        long coin = readLongField(player, 5);
        long favorite = readLongField(player, 4);
        long share = readLongField(player, 6);
        long replyCount = readLongField(player, 3);

        String vname = readStringField(card, 8);
        String userLocation = vname != null ? vname : "";

        // Both colon forms of the label prefix are removed before trimming, so only the remaining
        // text is kept.
        userLocation = StringUtils2.remove(userLocation, "IP属地：");
        userLocation = StringUtils2.remove(userLocation, "IP属地:");
        userLocation = StringUtils2.trim(userLocation).toString();

        // The vertical flag for the whole video follows the first page.
        PageInfo firstPage = (PageInfo) CollectionUtils.firstOrNullList(safePages);

        boolean vertical = false;
        if (firstPage != null) {
            vertical = firstPage.isVertical;
        }

        // Values this payload does not provide are passed as fixed zeros, nulls and false flags.
        VideoInfo videoInfo = new VideoInfo(
            aid,
            bvid,
            cid,
            location,
            ownerName,
            pubdate,
            upIdentityText,
            duration,
            viewCount,
            danmaku,
            durationValue,
            safePages,
            0,
            0L,
            seasonWithFollow,
            title,
            like,
            coin,
            favorite,
            share,
            replyCount,
            null,
            arcType,
            null,
            userLocation,
            0L,
            false,
            false,
            false,
            false,
            false,
            staff,
            vertical,
            2124414976,
            0
        );

        return new ApiResponse(videoInfo, upSummary, seasonTags, related, videoAction, followStatusMap);
    }

    /**
     * Converts one reply message into a JSON object. The content, member and control blocks come
     * from fields 12, 13 and 14. Each defaults to an empty buffer, so its values become 0 or empty
     * strings instead of errors. Sub-replies in field 1 are parsed recursively, so the recursion
     * depth follows the nesting in the data.
     */
    public static JSONObject parseReply(byte[] replyBytes) throws JSONException {
        byte[] content = (byte[]) CollectionUtils.firstOrNullList(extractFields(12, replyBytes));
        if (content == null) {
            content = new byte[0];
        }

        byte[] member = (byte[]) CollectionUtils.firstOrNullList(extractFields(13, replyBytes));
        if (member == null) {
            member = new byte[0];
        }

        byte[] control = (byte[]) CollectionUtils.firstOrNullList(extractFields(14, replyBytes));
        if (control == null) {
            control = new byte[0];
        }

        long root = readLongField(replyBytes, new int[]{6});

        String content1 = readString(1, content);
        String replyToUser = null;

        // For sub-replies, find the first mentioned user the message does not already start with.
        if (root != 0L) {
            // Each mention entry is content field 2, then its field 2, with the name in string
            // field 2. Example: the mention "Ann" with message "@Ann hi" is skipped, but with
            // message "hi" it becomes the reply target. Empty names are never chosen.
            for (Object item : extractFields(2, content)) {
                byte[] atBlock = (byte[]) CollectionUtils.firstOrNullList(extractFields(2, (byte[]) item));
                String title = atBlock != null ? readString(2, atBlock) : null;
                if (title == null) {
                    title = "";
                }

                String prefix = "@";
                prefix += title;

                String matched = title.length() <= 0 || StringUtils2.startsWith(content1, prefix, false) ? null : title;
                if (matched != null) {
                    replyToUser = matched;
                    break;
                }
            }
        }

        JSONObject emoteJson = new JSONObject();

        // Emotes are keyed by string field 1. Entries with an empty key or no field 2 block are
        // skipped. A repeated key replaces the earlier entry, because JSONObject.put overwrites.
        for (Object item : extractFields(3, content)) {
            String emoteApi = readString(1, (byte[]) item);
            byte[] candidate = (byte[]) CollectionUtils.firstOrNullList(extractFields(2, (byte[]) item));
            if (candidate == null || emoteApi.length() <= 0) {
                continue;
            }

            String url = readString(2, candidate);
            url = StringUtils3.replace(url, "http://", "https://");

            String text = readString(8, candidate);

            JSONObject entry = new JSONObject();
            entry.put("url", url);
            entry.put("text", text);
            emoteJson.put(emoteApi, entry);
        }

        JSONArray pictures = new JSONArray();
        for (Object item : extractFields(9, content)) {
            String src = readString(1, (byte[]) item);
            src = StringUtils3.replace(src, "http://", "https://");

            JSONObject entry = new JSONObject();
            entry.put("img_src", src);
            pictures.put(entry);
        }

        JSONArray subReplies = new JSONArray();
        for (Object childBytes : extractFields(1, replyBytes)) {
            subReplies.put(parseReply((byte[]) childBytes));
        }

        // The top-level varints in fields 2 to 11 feed the JSON keys set below, and absent fields
        // become 0.
        long reply = readLongField(replyBytes, new int[]{2});
        long oid = readLongField(replyBytes, new int[]{3});
        long type = readLongField(replyBytes, new int[]{4});
        long mid = readLongField(replyBytes, new int[]{5});
        long parent = readLongField(replyBytes, new int[]{7});
        long dialog = readLongField(replyBytes, new int[]{8});
        long like = readLongField(replyBytes, new int[]{9});
        long ctime = readLongField(replyBytes, new int[]{10});
        long rcount = readLongField(replyBytes, new int[]{11});

        JSONObject contentJson = new JSONObject();
        String message = content1;

        // Only a sub-reply whose mention the message does not already begin with gets the prefix.
        // Example: target "Ann" and message "hi" give the fixed prefix followed by "@Ann :hi".
        if (replyToUser != null) {
            String formatted = "回复 @" + replyToUser + " :" + content1;
            if (formatted != null) {
                message = formatted;
            }
        }

        contentJson.put("message", message);
        contentJson.put("emote", emoteJson);
        contentJson.put("pictures", pictures);

        JSONObject userJson = new JSONObject();

        long memberMid = readLongField(member, 1);
        userJson.put("mid", memberMid);

        String uname = readString(2, member);
        userJson.put("uname", uname);

        String avatar = readString(4, member);
        avatar = StringUtils3.replace(avatar, "http://", "https://");
        userJson.put("avatar", avatar);

        JSONObject levelInfo = new JSONObject();
        levelInfo.put("current_level", readLongField(member, 5));
        userJson.put("level_info", levelInfo);

        JSONObject vipJson = new JSONObject();
        vipJson.put("vipType", readLongField(member, 7));
        vipJson.put("vipStatus", readLongField(member, 8));
        userJson.put("vip", vipJson);

        // fans_detail is added only when the medal name in string field 18 is non-empty; otherwise
        // the key is absent rather than empty.
        String medalName = readString(18, member);
        if (medalName.length() > 0) {
            JSONObject medal = new JSONObject();
            medal.put("medal_name", medalName);
            medal.put("level", readLongField(member, 19));
            userJson.put("fans_detail", medal);
        }

        // reply_control holds varint field 1 and string field 25 of the control block.
        JSONObject controlJson = new JSONObject();
        controlJson.put("action", readLongField(control, 1));
        controlJson.put("location", readString(25, control));

        JSONObject result = new JSONObject();
        result.put("rpid", reply);
        result.put("oid", oid);
        result.put("type", type);
        result.put("mid", mid);
        result.put("root", root);
        result.put("parent", parent);
        result.put("dialog", dialog);
        result.put("like", like);
        result.put("ctime", ctime);
        result.put("rcount", rcount);
        result.put("content", contentJson);
        result.put("member", userJson);
        result.put("reply_control", controlJson);
        result.put("replies", subReplies);

        return result;
    }

    /**
     * Builds the main list JSON. Replies come from each field 2, top replies from fields 14, 4, 5
     * and 6, and the total from varint field 16 of the field 3 block. next_offset is string field
     * 1 of the field 20 block. Missing blocks give 0 and empty strings.
     */
    public static JSONObject parseMainList(byte[] data) throws JSONException {
        byte[] subjectControl = (byte[]) CollectionUtils.firstOrNullList(extractFields(3, data));
        if (subjectControl == null) {
            subjectControl = new byte[0];
        }

        byte[] paginationReply = (byte[]) CollectionUtils.firstOrNullList(extractFields(20, data));
        if (paginationReply == null) {
            paginationReply = new byte[0];
        }

        JSONArray replies = new JSONArray();
        for (Object item : extractFields(2, data)) {
            replies.put(parseReply((byte[]) item));
        }

        // Top replies come from field 14 plus the single entries in fields 4, 5 and 6, deduplicated by rpid.
        Set seenIds = new LinkedHashSet();
        JSONArray topReplies = new JSONArray();
        ArrayList topFields = extractFields(14, data);
        List topFieldNumbers = ListUtils.asList(new Integer[]{4, 5, 6});
        ArrayList singleTops = new ArrayList();
        for (Number number : (Iterable<Number>) topFieldNumbers) {
            byte[] top = (byte[]) CollectionUtils.firstOrNullList(extractFields(number.intValue(), data));
            if (top != null) {
                singleTops.add(top);
            }
        }

        // Field 14 entries come first, then the single entries from fields 4, 5 and 6 in that
        // order. The LinkedHashSet keeps the first occurrence of each rpid in insertion order.
        // Example: if field 5 repeats an rpid from field 14, the reply appears once, at field 14's
        // position. Entries with rpid 0 are dropped.
        ArrayList candidates = CollectionUtils.plus(topFields, singleTops);
        for (Object item : candidates) {
            byte[] replyBytes = (byte[]) item;
            long rpid = readLongField(replyBytes, 2);
            if (rpid > 0L && seenIds.add(rpid)) {
                topReplies.put(parseReply(replyBytes));
            }
        }

        JSONObject result = new JSONObject();
        JSONObject cursorJson = new JSONObject();
        cursorJson.put("all_count", readLongField(subjectControl, 16));
        JSONObject paginationJson = new JSONObject();
        paginationJson.put("next_offset", readString(1, paginationReply));
        cursorJson.put("pagination_reply", paginationJson);
        result.put("cursor", cursorJson);
        result.put("replies", replies);
        result.put("top_replies", topReplies);
        return result;
    }

    /**
     * Turns one related-video entry into a summary. It returns null unless varint field 1 is
     * exactly 1, both the field 12 and field 2 blocks exist, and the field 12 block holds a
     * positive aid in its own field 12. The bvid is derived from the aid, and the owner's name and
     * mid come from the field 11 block.
     */
    public static RelatedVideoSummary parseVideoPart(byte[] data) {
        long canView = readLongField(data, new int[]{1});
        if (canView != 1L) {
            return null;
        }

        byte[] archive = (byte[]) CollectionUtils.firstOrNullList(extractFields(12, data));
        if (archive == null) {
            return null;
        }

        byte[] stats = (byte[]) CollectionUtils.firstOrNullList(extractFields(2, data));
        if (stats == null) {
            return null;
        }

        long aid = readLongField(archive, new int[]{12});
        if (aid <= 0L) {
            return null;
        }

        String bvid = ViewUtils.aidToBvid(aid);

        String title = readStringField(archive, 1);
        if (title == null) {
            title = "";
        }

        String pic = readStringField(archive, 3);
        if (pic == null) {
            pic = "";
        }

        byte[] owner = (byte[]) CollectionUtils.firstOrNullList(extractFields(11, archive));
        if (owner == null) {
            owner = new byte[0];
        }

        String ownerName = readStringField(owner, 3);
        if (ownerName == null) {
            ownerName = "";
        }

        long ownerMid = readLongField(owner, 12);

        byte[] statsPart = (byte[]) CollectionUtils.firstOrNullList(extractFields(4, stats));
        if (statsPart == null) {
            statsPart = new byte[0];
        }

        // View and danmaku counts may arrive as numbers or as text such as "3.2万"; readCountField
        // accepts both.
        long view = readCountField(1, statsPart);
        long danmaku = readCountField(2, statsPart);

        // The publish value is varint field 1 of the field 2 block, capped to int.
        long rawPubdate = readLongField(stats, new int[]{1});
        int pubdate = (int) (rawPubdate > 2147483647L ? 2147483647L : rawPubdate);

        return new RelatedVideoSummary(aid, bvid, title, pic, ownerName, ownerMid, view, danmaku, pubdate);
    }
}

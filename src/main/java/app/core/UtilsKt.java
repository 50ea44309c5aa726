package app.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;

public abstract class UtilsKt {
    /**
     * The trace is trimmed so it starts at the caller that read the property.
     */
    public static void throwUninitialized(String propertyName) {
        UninitializedError uninitializedError = new UninitializedError(StringUtils.join("lateinit property ", propertyName, " has not been initialized"));
        sanitizeStackTrace(uninitializedError, UtilsKt.class.getName());
        throw uninitializedError;
    }

    public static IntRange2 exclusiveRange(int start, int endExclusive) {
        // endExclusive - 1 would wrap to Integer.MAX_VALUE here, so the empty range is returned
        // instead. E.g. (0, 5) gives 0..4.
        if (endExclusive <= Integer.MIN_VALUE) {
            IntRange2 empty = IntRange2.EMPTY;
            return IntRange2.EMPTY;
        }
        return new IntRange2(start, endExclusive - 1);
    }

    public static boolean areEqual(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    public static ArrayBuilder flattenBuilder(ArrayBuilder arrayBuilder) {
        return arrayBuilder.flatten();
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            NullPointerException nullPointerException = new NullPointerException();
            sanitizeStackTrace(nullPointerException, UtilsKt.class.getName());
            throw nullPointerException;
        }
    }

    public static void checkNotNullNamed(String message, Object value) {
        if (value == null) {
            NullPointerException nullPointerException = new NullPointerException(message);
            sanitizeStackTrace(nullPointerException, UtilsKt.class.getName());
            throw nullPointerException;
        }
    }

    public static void checkNotNullParam(String expression, Object value) {
        if (value == null) {
            NullPointerException nullPointerException = new NullPointerException(expression.concat(" must not be null"));
            sanitizeStackTrace(nullPointerException, UtilsKt.class.getName());
            throw nullPointerException;
        }
    }

    public static void checkParameterIsNotNull(String paramName, Object value) {
        if (value == null) {
            // Find the first stack frame outside this class: the method that received the null argument.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String name = UtilsKt.class.getName();
            int i = 0;
            // The first loop skips frames above this class, such as Thread.getStackTrace. The
            // second skips this class's own frames, leaving the caller.
            while (!stackTrace[i].getClassName().equals(name)) {
                i++;
            }
            while (stackTrace[i].getClassName().equals(name)) {
                i++;
            }
            StackTraceElement stackTraceElement = stackTrace[i];
            NullPointerException nullPointerException = new NullPointerException(StringUtil.appendAll("Parameter specified as non-null is null: method ", stackTraceElement.getClassName(), ".", stackTraceElement.getMethodName(), ", parameter ").append(paramName).toString());
            sanitizeStackTrace(nullPointerException, UtilsKt.class.getName());
            throw nullPointerException;
        }
    }

    public static int coerceAtLeastZero(int value) {
        return value < 0 ? 0 : value;
    }

    public static double coerceInDouble(double value, double min, double max) {
        // Equal bounds are allowed and return that bound. E.g. (15, 0, 10) gives 10 and (-3, 0,
        // 10) gives 0. The other coerce methods follow the same rules.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static float coerceInFloat(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static int coerceInInt(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static int coerceInRange(int value, IntRange2 intRange2) {
        int end = intRange2.end;
        int start = intRange2.start;
        // Emptiness is judged by IntRange2.isEmpty, not by comparing start and end here.
        if (intRange2.isEmpty()) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + intRange2 + ".");
        }
        if (value < start) {
            return start;
        }
        return value > end ? end : value;
    }

    public static long coerceInLong(long value, long min, long max) {
        if (min > max) {
            StringBuilder joinWithLong = StringUtils.joinWithLong(max, "Cannot coerce value to an empty range: maximum ", " is less than minimum ");
            joinWithLong.append(min);
            joinWithLong.append('.');
            throw new IllegalArgumentException(joinWithLong.toString());
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static ArrayBuilder createBuilder() {
        return new ArrayBuilder();
    }

    public static ZipEndRecord findEndOfCentralDirectory(RandomAccessFile randomAccessFile) throws IOException {
        long fileLength = randomAccessFile.length();
        // Files shorter than 22 bytes are rejected. A 100-byte file is scanned from offset 78 down
        // to 0.
        long position = fileLength - 22;
        if (position < 0) {
            throw new ZipException("File too short to be a zip file: " + randomAccessFile.length());
        }
        // Scan backwards for the end-of-central-directory signature, allowing for a trailing comment.
        long searchLimit = fileLength - 65558;
        // Clamped so seeks never go below 0. A 1,000,000-byte file scans from 999,978 down to
        // 934,442.
        if (searchLimit < 0) {
            searchLimit = 0L;
        }
        // Zip fields are little-endian while RandomAccessFile.readInt is big-endian, so the
        // signature is byte-swapped for the comparison.
        int reverseBytes = Integer.reverseBytes(101010256);
        do {
            randomAccessFile.seek(position);
            if (randomAccessFile.readInt() == reverseBytes) {
                // Skips four two-byte fields to reach the central directory size.
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);
                ZipEndRecord zipEndRecord = new ZipEndRecord();
                // Swapped to little-endian, then masked so values of 2^31 and above read as
                // positive longs.
                zipEndRecord.centralDirSize = Integer.reverseBytes(randomAccessFile.readInt()) & 4294967295L;
                zipEndRecord.centralDirOffset = Integer.reverseBytes(randomAccessFile.readInt()) & 4294967295L;
                return zipEndRecord;
            }
            position--;
        } while (position >= searchLimit);
        throw new ZipException("End Of Central Directory signature not found");
    }

    public static IntRange2 indicesOf(Collection collection) {
        checkParameterIsNotNull("<this>", collection);
        // An empty collection gives 0 to -1.
        return new IntRange2(0, collection.size() - 1);
    }

    public static int lastIndexOf(List list) {
        checkParameterIsNotNull("<this>", list);
        // Returns -1 for an empty list.
        return list.size() - 1;
    }

    /**
     * Returns the last value reached from start toward end in steps of step. E.g. (0, 10, 3) gives
     * 9 and (10, 0, -3) gives 1. Otherwise end is returned as is, and step 0 throws.
     */
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                int startMod = start % step;
                // Java's % keeps the dividend's sign, so negatives are shifted into 0 to step-1.
                // E.g. -7 % 3 is -1, adjusted to 2.
                if (endMod < 0) {
                    endMod += step;
                }
                if (startMod < 0) {
                    startMod += step;
                }
                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }
                return end - diff;
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                int absStep = -step;
                int startMod = start % absStep;
                int endMod = end % absStep;
                if (startMod < 0) {
                    startMod += absStep;
                }
                if (endMod < 0) {
                    endMod += absStep;
                }
                int diff = (startMod - endMod) % absStep;
                if (diff < 0) {
                    diff += absStep;
                }
                return end + diff;
            }
        }
        return end;
    }

    public static List singletonListOf(Object element) {
        List singletonList = Collections.singletonList(element);
        checkNotNullParam("singletonList(...)", singletonList);
        return singletonList;
    }

    public static List listOfArgs(Object... elements) {
        // No arguments give the shared EmptyList instance rather than a new list.
        if (elements.length > 0) {
            return ListUtils.asList(elements);
        }
        EmptyList emptyList = EmptyList.INSTANCE;
        return emptyList;
    }

    public static ArrayList filterNotNullArgs(Object... elements) {
        // Non-null arguments keep their order.
        ArrayList arrayList = new ArrayList();
        for (Object element : elements) {
            if (element != null) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    public static List listOfNullable(Object element) {
        if (element != null) {
            return singletonListOf(element);
        }
        EmptyList emptyList = EmptyList.INSTANCE;
        return emptyList;
    }

    public static ArrayList arrayListOf(Object... elements) {
        if (elements.length == 0) {
            return new ArrayList();
        }
        return new ArrayList(new ArrayIterable(elements, true));
    }

    public static final List optimizeReadOnlyList(List list) {
        int size = list.size();
        // Size 0 gives EmptyList, size 1 a new singleton list holding the element, and anything
        // larger the same list object.
        if (size != 0) {
            return size != 1 ? list : singletonListOf(list.get(0));
        }
        EmptyList emptyList = EmptyList.INSTANCE;
        return emptyList;
    }

    // Drops every stack frame up to and including the last one belonging to the given class.
    public static void sanitizeStackTrace(RuntimeException runtimeException, String className) {
        StackTraceElement[] stackTrace = runtimeException.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }
        // If no frame belongs to className, lastIndex stays -1 and the whole trace is kept.
        runtimeException.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex + 1, length));
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /** Throws NullPointerException naming the expression when {@code value} is null. */
    public static void checkNotNullExpressionValue(String expression, Object value) {
        checkNotNullParam(expression, value);
    }

    /** Same as {@link #checkParameterIsNotNull}. */
    public static void checkNotNullParameter(String paramName, Object value) {
        checkParameterIsNotNull(paramName, value);
    }

    /** Same as {@link #checkParameterIsNotNull}. */
    public static void checkNotNullArg(String paramName, Object value) {
        checkParameterIsNotNull(paramName, value);
    }

    /** Same as {@link #coerceInInt}. */
    public static int coerceIn(int value, int min, int max) {
        return coerceInInt(value, min, max);
    }

    /** Same as {@link #coerceInLong}. */
    public static long coerceIn(long value, long min, long max) {
        return coerceInLong(value, min, max);
    }

    /** Same as {@link #coerceInFloat}. */
    public static float coerceIn(float value, float min, float max) {
        return coerceInFloat(value, min, max);
    }

    /** Same as {@link #coerceInDouble}. */
    public static double coerceIn(double value, double min, double max) {
        return coerceInDouble(value, min, max);
    }

    /** A read-only list of the elements. */
    public static List listOf(Object... elements) {
        return listOfArgs(elements);
    }

    /** A list of the elements that are not null. */
    public static ArrayList listOfNotNull(Object... elements) {
        return filterNotNullArgs(elements);
    }

    /** The ints from {@code start} up to but not including {@code end}. */
    public static IntRange2 until(int start, int end) {
        return exclusiveRange(start, end);
    }

    /** The index of the last element, -1 for an empty list. */
    public static int lastIndex(List list) {
        return lastIndexOf(list);
    }

    /** The number followed by the unit, e.g. (" MB", 12) gives "12 MB". */
    public static String formatSize(String unit, int size) {
        return size + unit;
    }

    /** Sets the padding and returns a new background drawable for the caller to style and set. */
    public static android.graphics.drawable.GradientDrawable paddedBackground(android.view.View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new android.graphics.drawable.GradientDrawable();
    }
}

/*
 * Static helpers and shared state for the app process. Three methods take the app object:
 * initContext stores the application context that getString2 later wraps for locale-specific
 * lookups, printSignatureDigest hashes the signing certificate, and registerConnectivityReceiver
 * listens for network changes. getScreenScale reads a stored screen width, and snapshotTraffic
 * writes byte counts into NetSpeedOverlay's static fields. The remaining methods back collection
 * and type checks: arity and cast checks that raise ClassCastException through throwClassCast, set
 * and map builders sized by hashMapCapacity, and a linked chunked iterator.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;

import com.elvetix.bt.BTApp;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class AppContextHolder {
    /**
     * A given transform wins over the value's own type. A null value takes the CharSequence
     * branch, and StringBuilder appends it as the text "null". A Character is appended as one
     * char, and anything else through toString().
     */
    public static void appendValue(StringBuilder sb, Object obj, ValueTransform transform) throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(obj));
        } else if (obj != null ? obj instanceof CharSequence : true) {
            sb.append((CharSequence) obj);
        } else {
            if (!(obj instanceof Character)) {
                sb.append((CharSequence) obj.toString());
                return;
            } else {
                sb.append(((Character) obj).charValue());
                return;
            }
        }
    }

    /**
     * Returns the list itself unless it is an EmptyMarker4 that is not also an IndexedCollection.
     * The throw null lines here and below are never reached, because throwClassCast always throws;
     * they only end the branch for the compiler.
     */
    public static Iterable asMutableIterable(List list) {
        if ((list instanceof EmptyMarker4) && !(list instanceof IndexedCollection)) {
            throwClassCast("kotlin.collections.MutableIterable", list);
            throw null;
        }
        return list;
    }

    /**
     * Interfaces are tested in a fixed order, so ArityAware's own answer beats any function
     * interface the listener also implements. Unknown types count -1, which matches no requested
     * arity. For example, a ValueTransform checked against arity 2 counts 1 and fails, naming
     * Function2.
     */
    public static void checkFunctionArity(BaseListener listener, int arity) {
        int count;
        if (listener instanceof ArityAware) {
            count = ((ArityAware) listener).arity();
        } else if (listener instanceof ItemSource) {
            count = 0;
        } else if (listener instanceof ValueTransform) {
            count = 1;
        } else if (listener instanceof BinaryFunction) {
            count = 2;
        } else if (listener instanceof TripleFunction) {
            count = 3;
        } else if ((Object) listener instanceof LivePlayerListener) {
            count = 5;
        } else {
            count = -1;
        }
        if (count != arity) {
            throwClassCast("kotlin.jvm.functions.Function" + arity, listener);
            throw null;
        }
    }

    // Records the current received/sent byte counters for the monitored uid.
    public static void snapshotTraffic() {
        int uid = NetSpeedOverlay.uid;
        NetSpeedOverlay.initialRxBytes = TrafficStats.getUidRxBytes(uid);
        NetSpeedOverlay.initialTxBytes = TrafficStats.getUidTxBytes(uid);
    }

    /**
     * A toIndex equal to size is accepted, so it acts as an exclusive end.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    public static Context appContext;
    public static volatile Context localContext;

    /**
     * Lookups go through a locale-wrapped copy of appContext, built on first use and cached in
     * localContext. initContext must run first, otherwise the missing appCtx throws.
     */
    public static String getString2(int resId) {
        Context localCtx = localContext;
        if (localCtx == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context appCtx = appContext;
            if (appCtx == null) {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            localCtx = LocaleUtils2.wrapContext(appCtx);
            localContext = localCtx;
        }
        String string = localCtx.getString(resId);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    public static float screenDensity;
    public static int densityDpi;
    public static int screenWidthPx;

    /**
     * Scale relative to a 960-pixel reference width: a 1920-pixel screen gives 2.0 and a 480-pixel
     * one gives 0.5.
     */
    public static float getScreenScale() {
        int width = screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        return width / 960.0f;
    }

    public static ItemRegistry getDefaultConfig() {
        return ItemRegistry.instance;
    }

    public static void initContext(BTApp app) {
        Context applicationContext = app.getApplicationContext();
        UtilsKt.checkNotNullParam("getApplicationContext(...)", applicationContext);
        appContext = applicationContext;
        // Clearing the cache makes getString2 rebuild its wrapper from the new context.
        localContext = null;
    }

    /**
     * Takes the first signer, from SigningInfo on API 28 and above or from the legacy signatures
     * array below that, and takes the SHA-256 of its bytes. Any exception is swallowed, so the
     * caller never sees a failure.
     */
    public static void printSignatureDigest(BTApp app) {
        Signature signature2;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 134217728);
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                    if (apkContentsSigners != null && apkContentsSigners.length != 0) {
                        signature2 = apkContentsSigners[0];
                    } else {
                        signature2 = null;
                    }
                } else {
                    signature2 = null;
                }
            } else {
                PackageInfo packageInfo2 = app.getPackageManager().getPackageInfo(app.getPackageName(), 64);
                Signature[] signatureArr = packageInfo2.signatures;
                if (signatureArr != null && signatureArr.length != 0) {
                    signature2 = signatureArr[0];
                } else {
                    signature2 = null;
                }
            }
            if (signature2 != null) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] byteArray = signature2.toByteArray();
                byte[] digest = messageDigest.digest(byteArray);
                UtilsKt.checkNotNullParam("digest(...)", digest);
                // The hex form of the digest is built but not used further.
                StringBuilder builder = new StringBuilder();
                builder.append("");
                int count = 0;
                for (byte b : digest) {
                    if (++count > 1) {
                        builder.append("");
                    }
                    builder.append(String.format("%02x", Byte.valueOf(b)));
                }
                builder.append("");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Initial capacity that holds expectedSize entries at a 0.75 load factor: 2 gives 3, and 12
     * gives 12/0.75+1 = 17. Sizes of 2^30 or more give Integer.MAX_VALUE, and negative sizes come
     * back unchanged.
     */
    public static int hashMapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map toSingletonMap(SaveResult saveResult) {
        UtilsKt.checkParameterIsNotNull("pair", saveResult);
        Map singletonMap = Collections.singletonMap(saveResult.first, saveResult.second);
        UtilsKt.checkNotNullParam("singletonMap(...)", singletonMap);
        return singletonMap;
    }

    /**
     * An empty set becomes the shared EmptySet.INSTANCE and a one-element set becomes a new
     * singleton. Larger sets are returned as they are.
     */
    public static final Set simplifySet(Set set) {
        int size = set.size();
        if (size != 0) {
            if (size != 1) {
                return set;
            }
            return singletonSet(set.iterator().next());
        }
        return EmptySet.INSTANCE;
    }

    public static Set singletonSet(Object obj) {
        Set singleton = Collections.singleton(obj);
        UtilsKt.checkNotNullParam("singleton(...)", singleton);
        return singleton;
    }

    /**
     * Two or more arguments go into a LinkedHashSet, which keeps first-seen order and drops
     * duplicates, so setOf(a, a) gives a one-element LinkedHashSet, not a singleton. Four
     * arguments size it at (int)(4/0.75+1) = 6.
     */
    public static Set setOf(Object... objArr) {
        int length = objArr.length;
        if (length == 0) {
            return EmptySet.INSTANCE;
        }
        if (length != 1) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(hashMapCapacity(objArr.length));
            ArrayUtils.addAllTo(objArr, linkedHashSet);
            return linkedHashSet;
        }
        return singletonSet(objArr[0]);
    }

    /**
     * Always throws, with a message of the form "<class> cannot be cast to <targetType>". A null
     * object uses "null" as the class name.
     */
    public static void throwClassCast(String targetType, Object obj) {
        String className;
        if (obj == null) {
            className = "null";
        } else {
            className = obj.getClass().getName();
        }
        ClassCastException classCastException = new ClassCastException(DrawableUtils.concat(className, " cannot be cast to ", targetType));
        UtilsKt.sanitizeStackTrace(classCastException, AppContextHolder.class.getName());
        throw classCastException;
    }

    /**
     * No receiver is registered when the service is absent, is not a ConnectivityManager, or when
     * registration throws a RuntimeException. In each of these cases no error reaches the caller.
     */
    public static void registerConnectivityReceiver(BTApp app) {
        Context context = app.getApplicationContext();
        Object systemService = context.getSystemService("connectivity");
        ConnectivityManager connectivityManager;
        if (systemService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) systemService;
        } else {
            connectivityManager = null;
        }
        if (connectivityManager != null) {
            try {
                context.registerReceiver(new ConnectivityReceiver(2, connectivityManager), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * An empty source returns the shared EmptyIterator without building anything. Otherwise the
     * step and the iterator are linked both ways before return: the step holds the iterator as its
     * completion, and the iterator holds the step as its next step.
     */
    public static final Iterator chunkedIterator(Iterator it, int size, int step) {
        UtilsKt.checkParameterIsNotNull("iterator", it);
        if (!it.hasNext()) {
            return EmptyIterator.INSTANCE;
        }
        BuilderIterator iterator = new BuilderIterator();
        WindowedStep windowedStep = new WindowedStep(size, step, it, iterator);
        windowedStep.completion = iterator;
        iterator.nextStep = windowedStep;
        return iterator;
    }
}

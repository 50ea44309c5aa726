/*
 * Wraps a Java Class as a class reference when reflection metadata is not available. getType
 * returns the stored class. Equality and hash both go through BiliUtil.toBoxedClass, so they agree
 * for equal references. The static block pairs each of 23 function interfaces with its list index
 * and passes the pairs to MapUtils.mapFromPairList when the class loads.
 */
package app.core;

import java.util.ArrayList;

public final class ReflectionClassRef implements ClassRef, ClassProvider {
    public final Class javaClass;

    static {
        // Function interfaces paired with their position in the list
        Class<?>[] clsArr = {ItemSource.class, ValueTransform.class, BinaryFunction.class, TripleFunction.class, FourArgFunction.class, LivePlayerListener.class, Identified.class, FeedSource.class, EightArgFunction.class, PlaybackListener.class, Callback2.class, ElevenArgFunction.class, TwelveArgFunction.class, ThirteenArgFunction.class, FourteenArgFunction.class, FifteenArgFunction.class, SixteenArgFunction.class, ResultListener.class, Marker4.class, ResultCallback2.class, CompositeCallback.class, ActionCallback2.class, TwentyTwoArgFunction.class};
        Iterable asList = ListUtils.asList(clsArr);
        // The list is sized by collectionSizeOrDefault, with 10 as the fallback.
        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(asList, 10));
        int i = 0;
        for (Object obj : asList) {
            int i2 = i + 1;
            // The index turns negative only on int overflow, which throws instead of adding a
            // pair; the first class pairs with 0 and the last with 22.
            if (i >= 0) {
                arrayList.add(new SaveResult((Class) obj, Integer.valueOf(i)));
                i = i2;
            } else {
                UtilsKt.throwIndexOverflow();
                throw null;
            }
        }
        MapUtils.mapFromPairList(arrayList);
    }

    public ReflectionClassRef(Class cls) {
        // A null class fails here, so javaClass is set only to a non-null value.
        UtilsKt.checkParameterIsNotNull("jClass", cls);
        this.javaClass = cls;
    }

    @Override // app.core.ClassProvider
    public final Class getType() {
        return this.javaClass;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Only another ReflectionClassRef can be equal, and the comparison is between the boxed
        // classes of both sides.
        return (obj instanceof ReflectionClassRef) && BiliUtil.toBoxedClass(this).equals(BiliUtil.toBoxedClass((ClassRef) obj));
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return BiliUtil.toBoxedClass(this).hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.javaClass.toString() + " (Kotlin reflection is not available)";
    }
}

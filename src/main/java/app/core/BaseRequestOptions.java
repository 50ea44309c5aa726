/*
 * Collects image-request settings as a fluent builder: each setter writes one field or entry,
 * marks it with a bit in flags, and returns the object so calls chain. When isAutoCloneEnabled is
 * set, each setter that checks it runs on clone() instead and leaves the receiver unchanged; the
 * clone has auto-clone off, so the call does not recurse. applyOptions merges another instance by
 * copying only the fields whose bits are set there. Transformations are stored per resource class,
 * and equals and hashCode cover the same settings, so two instances with matching settings compare
 * equal.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elvetix.bt.R;

public abstract class BaseRequestOptions implements Cloneable {

    public boolean useAnimationPool;
    /**
     * Bit set recording which settings were set: 4 disk cache, 8 priority, 16 placeholder
     * drawable, 32 placeholder cleared in applyOptions, 64 error drawable, 128 error id, 256
     * cacheable, 512 override size, 1024 signature, 2048 transformations, 4096 resource class,
     * 32768 theme, 65536 set by addTransformation and dontTransform, 131072 transformation
     * required, 1048576 animation pool.
     */
    public int flags;
    public Drawable placeholderDrawable;
    public Drawable errorDrawable;
    public int errorId;
    public boolean isTransformationRequired;
    /**
     * When true, throwIfLocked throws IllegalStateException; clone() resets it to false, so a
     * clone can be edited.
     */
    public boolean isLocked;
    public Resources.Theme theme;
    /**
     * When true, setters act on a fresh clone and return it, so callers must keep the returned
     * object rather than the receiver.
     */
    public boolean isAutoCloneEnabled;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
    public Priority priority = Priority.NORMAL;
    public boolean isCacheable = true;
    /**
     * Width and height start at -1 and change only through overrideSize or applyOptions.
     */
    public int overrideHeight = -1;
    public int overrideWidth = -1;
    public DigestUpdatable signature = DefaultSignature.INSTANCE;
    public Options options = new Options();
    public CachedHashMap transformations = new CachedHashMap();
    public Class resourceClass = Object.class;
    public boolean isTransformationAllowed = true;

    /**
     * True when any bit of mask i2 is set in i, e.g. hasFlag(67584, 2048) is true because 67584 is
     * 65536 + 2048.
     */
    public static boolean hasFlag(int i, int i2) {
        if ((i & i2) != 0) {
            return true;
        }
        return false;
    }

    public final BaseRequestOptions addTransformation(Class cls, ViewBuilder transformation, boolean isRequired) {
        if (this.isAutoCloneEnabled) {
            return clone().addTransformation(cls, transformation, isRequired);
        }
        // The null check comes before any change, so a null transformation leaves the map and the
        // flags untouched.
        java.util.Objects.requireNonNull(transformation, "Argument must not be null");
        // A later transformation for the same class replaces the earlier one.
        this.transformations.put(cls, transformation);
        int i = this.flags;
        // 67584 is 65536 + 2048, marking that a transformation was set; isTransformationAllowed
        // goes false here and only transformWith sets it back to true.
        this.flags = i | 67584;
        this.isTransformationAllowed = false;
        if (isRequired) {
            // 198656 is 131072 + 67584; it is built from the old flags i, so the bits from the
            // assignment above are kept.
            this.flags = i | 198656;
            this.isTransformationRequired = true;
        }
        throwIfLocked();
        return this;
    }

    public BaseRequestOptions applyOptions(BaseRequestOptions baseRequestOptions) {
        if (this.isAutoCloneEnabled) {
            return clone().applyOptions(baseRequestOptions);
        }
        int i = baseRequestOptions.flags;
        // Each block copies a setting only if the other instance marked it as set, so fields still
        // at their defaults there do not overwrite this one.
        if (hasFlag(baseRequestOptions.flags, 1048576)) {
            this.useAnimationPool = baseRequestOptions.useAnimationPool;
        }
        if (hasFlag(baseRequestOptions.flags, 4)) {
            this.diskCacheStrategy = baseRequestOptions.diskCacheStrategy;
        }
        if (hasFlag(baseRequestOptions.flags, 8)) {
            this.priority = baseRequestOptions.priority;
        }
        if (hasFlag(baseRequestOptions.flags, 16)) {
            this.placeholderDrawable = baseRequestOptions.placeholderDrawable;
            // Placeholder drawable (16) and cleared placeholder (32) exclude each other: taking
            // one drops this object's bit for the other, and the OR at the end adds the source's
            // bit; the error pair 64/128 and the pair 8192/16384 follow the same rule.
            this.flags &= -33;
        }
        if (hasFlag(baseRequestOptions.flags, 32)) {
            this.placeholderDrawable = null;
            this.flags &= -17;
        }
        if (hasFlag(baseRequestOptions.flags, 64)) {
            this.errorDrawable = baseRequestOptions.errorDrawable;
            // Taking the error drawable resets errorId to 0, and taking errorId nulls the
            // drawable, so only the source's choice survives.
            this.errorId = 0;
            this.flags &= -129;
        }
        if (hasFlag(baseRequestOptions.flags, 128)) {
            this.errorId = baseRequestOptions.errorId;
            this.errorDrawable = null;
            this.flags &= -65;
        }
        if (hasFlag(baseRequestOptions.flags, 256)) {
            this.isCacheable = baseRequestOptions.isCacheable;
        }
        if (hasFlag(baseRequestOptions.flags, 512)) {
            this.overrideWidth = baseRequestOptions.overrideWidth;
            this.overrideHeight = baseRequestOptions.overrideHeight;
        }
        if (hasFlag(baseRequestOptions.flags, 1024)) {
            this.signature = baseRequestOptions.signature;
        }
        if (hasFlag(baseRequestOptions.flags, 4096)) {
            this.resourceClass = baseRequestOptions.resourceClass;
        }
        if (hasFlag(baseRequestOptions.flags, 8192)) {
            this.flags &= -16385;
        }
        if (hasFlag(baseRequestOptions.flags, 16384)) {
            this.flags &= -8193;
        }
        if (hasFlag(baseRequestOptions.flags, 32768)) {
            this.theme = baseRequestOptions.theme;
        }
        if (hasFlag(baseRequestOptions.flags, 131072)) {
            this.isTransformationRequired = baseRequestOptions.isTransformationRequired;
        }
        if (hasFlag(baseRequestOptions.flags, 2048)) {
            // Transformations merge per resource class, the source's entry winning for a class
            // both hold; classes only this object has are kept.
            this.transformations.putAll(baseRequestOptions.transformations);
            this.isTransformationAllowed = baseRequestOptions.isTransformationAllowed;
        }
        // All source bits are ORed in after the copies, so this object now reports as set
        // everything either side had set.
        this.flags |= baseRequestOptions.flags;
        // Option values merge with no flag check; on a shared key the source's value wins.
        this.options.values.putAll(baseRequestOptions.options.values);
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions centerCrop() {
        // downsampleWith registers the center crop as required, with FULL_SIZE as the downsample
        // option.
        DownsampleStrategy downsampleStrategy = DownsampleStrategy.FULL_SIZE;
        return downsampleWith(downsampleStrategy, new CenterCropTransformation());
    }

    public final BaseRequestOptions fitCenterCircleCrop() {
        // The circle crop is registered as required with the FIT_CENTER option; unlike circleCrop,
        // isTransformationAllowed stays false afterwards.
        DownsampleStrategy downsampleStrategy = DownsampleStrategy.FIT_CENTER;
        return downsampleWith(downsampleStrategy, new CircleCrop());
    }

    @Override
    public BaseRequestOptions clone() {
        try {
            // super.clone() copies fields shallowly; drawables, theme, signature and other
            // references stay shared with the original.
            BaseRequestOptions baseRequestOptions = (BaseRequestOptions) super.clone();
            // Options and transformations get new containers filled from this object, so later
            // puts or removals on either copy do not reach the other; the stored entries
            // themselves are shared.
            Options options = new Options();
            baseRequestOptions.options = options;
            options.values.putAll(this.options.values);
            CachedHashMap cachedHashMap = new CachedHashMap();
            baseRequestOptions.transformations = cachedHashMap;
            cachedHashMap.putAll(this.transformations);
            // Resetting lock and auto-clone on the copy is what keeps the setters' clone().x(...)
            // calls from recursing.
            baseRequestOptions.isLocked = false;
            baseRequestOptions.isAutoCloneEnabled = false;
            return baseRequestOptions;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final BaseRequestOptions circleCrop() {
        // Required like fitCenterCircleCrop, but it downsamples with SCALE_DOWN_TO_FIT and,
        // through transformWith, ends with isTransformationAllowed true.
        DownsampleStrategy downsampleStrategy = DownsampleStrategy.SCALE_DOWN_TO_FIT;
        return transformWith(downsampleStrategy, new CircleCrop(), true);
    }

    public final BaseRequestOptions setResourceClass(Class cls) {
        if (this.isAutoCloneEnabled) {
            return clone().setResourceClass(cls);
        }
        this.resourceClass = cls;
        this.flags |= 4096;
        throwIfLocked();
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseRequestOptions) {
            // Equality is field-based through isEquivalentTo; hashCode folds the same fields.
            return isEquivalentTo((BaseRequestOptions) obj);
        }
        return false;
    }

    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (this.isAutoCloneEnabled) {
            return clone().diskCacheStrategy(diskCacheStrategy);
        }
        this.diskCacheStrategy = diskCacheStrategy;
        this.flags |= 4;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions setDownsample(DownsampleStrategy downsampleStrategy) {
        Option option = DownsampleStrategy.OPTION;
        // The strategy is stored as an ordinary option, so it takes part in equals and merges in
        // applyOptions without any flag bit.
        return setOption(option, downsampleStrategy);
    }

    /**
     * Decodes to fit inside the requested size without enlarging; the view then fits the image.
     */
    public final BaseRequestOptions fitCenter() {
        return setDownsample(DownsampleStrategy.FIT_CENTER);
    }

    /**
     * A GIF loads as its first frame only.
     */
    /**
     * No transformation: drops those set so far, and none is added for the target view's scale
     * type.
     */
    public final BaseRequestOptions dontTransform() {
        if (this.isAutoCloneEnabled) {
            return clone().dontTransform();
        }
        this.transformations.clear();
        this.isTransformationRequired = false;
        this.isTransformationAllowed = false;
        // Clears the transformations (2048) and required (131072) bits and sets 65536, e.g. flags
        // of 198656 become 65536.
        this.flags = (this.flags & ~(2048 | 131072)) | 65536;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions dontAnimate() {
        return setOption(FormatKeys.disableAnimation, Boolean.TRUE);
    }

    public final BaseRequestOptions prefer565() {
        Option option = BitmapOptionKeys.bitmapFormat;
        BitmapFormat bitmapFormat = BitmapFormat.PREFER_RGB_565;
        // The second setOption is called on the result of the first, so with auto-clone on both
        // options land on the same clone; one format value is stored under two keys.
        return setOption(option, bitmapFormat).setOption(FormatKeys.formatKey, bitmapFormat);
    }

    public final BaseRequestOptions placeholder(Drawable drawable) {
        if (this.isAutoCloneEnabled) {
            return clone().placeholder(drawable);
        }
        this.placeholderDrawable = drawable;
        int i = this.flags | 16;
        this.flags = i;
        // Bit 16 is set and bit 32 cleared, so a later applyOptions from this object copies the
        // drawable instead of clearing it.
        this.flags = i & (-33);
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions priority(Priority priority) {
        if (this.isAutoCloneEnabled) {
            return clone().priority(priority);
        }
        this.priority = priority;
        this.flags |= 8;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions removeOption(Option option) {
        if (this.isAutoCloneEnabled) {
            return clone().removeOption(option);
        }
        // Removing an absent option changes nothing; no flag bit tracks options.
        this.options.values.remove(option);
        throwIfLocked();
        return this;
    }

    public final void throwIfLocked() {
        if (this.isLocked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        }
    }

    public final BaseRequestOptions signature(DigestUpdatable digestUpdatable) {
        if (this.isAutoCloneEnabled) {
            return clone().signature(digestUpdatable);
        }
        this.signature = digestUpdatable;
        this.flags |= 1024;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions skipMemoryCache() {
        if (this.isAutoCloneEnabled) {
            return clone().skipMemoryCache();
        }
        this.isCacheable = false;
        this.flags |= 256;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions transformWith(DownsampleStrategy downsampleStrategy, BitmapTransformation bitmapTransformation, boolean isRequired) {
        BaseRequestOptions scaleTransform;
        if (isRequired) {
            // isRequired chooses downsampleWith (required) or scaleTransform (optional); either
            // way isTransformationAllowed is set true on the returned object, which may be a
            // clone, replacing the false that addTransformation stored.
            scaleTransform = downsampleWith(downsampleStrategy, bitmapTransformation);
        } else {
            scaleTransform = scaleTransform(downsampleStrategy, bitmapTransformation);
        }
        scaleTransform.isTransformationAllowed = true;
        return scaleTransform;
    }

    public final BaseRequestOptions useAnimationPool() {
        if (this.isAutoCloneEnabled) {
            return clone().useAnimationPool();
        }
        this.useAnimationPool = true;
        this.flags |= 1048576;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions setOption(Option option, Object obj) {
        if (this.isAutoCloneEnabled) {
            return clone().setOption(option, obj);
        }
        // Both arguments must be non-null and are checked before the map changes, so a value
        // cannot be removed this way; removeOption does that.
        java.util.Objects.requireNonNull(option, "Argument must not be null");
        java.util.Objects.requireNonNull(obj, "Argument must not be null");
        this.options.values.put(option, obj);
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions setTheme(Resources.Theme theme) {
        if (this.isAutoCloneEnabled) {
            return clone().setTheme(theme);
        }
        // The theme is kept both in the field (bit 32768) and under the ThemeKeys.THEME option; a
        // null theme clears the bit and removes the option, so the two stay in step.
        this.theme = theme;
        if (theme != null) {
            this.flags |= 32768;
            return setOption(ThemeKeys.THEME, theme);
        }
        this.flags &= -32769;
        return removeOption(ThemeKeys.THEME);
    }

    public final BaseRequestOptions downsampleWith(DownsampleStrategy downsampleStrategy, BitmapTransformation bitmapTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().downsampleWith(downsampleStrategy, bitmapTransformation);
        }
        // The downsample option is set before the transformation is registered; both act on this
        // instance, because the auto-clone case was handled above.
        setDownsample(downsampleStrategy);
        return registerTransformations(bitmapTransformation, true);
    }

    public final BaseRequestOptions placeholderPerson() {
        if (this.isAutoCloneEnabled) {
            return clone().placeholderPerson();
        }
        // This sets the error resource id (bit 128) to the person icon and clears any error
        // drawable and its bit 64; the placeholder fields are not touched.
        this.errorId = R.drawable.ic_person;
        int i = this.flags | 128;
        this.errorDrawable = null;
        this.flags = i & (-65);
        throwIfLocked();
        return this;
    }

    public final boolean isEquivalentTo(BaseRequestOptions baseRequestOptions) {
        // getClass() makes a null argument throw NullPointerException rather than return false.
        baseRequestOptions.getClass();
        // Compared: the drawables, error id, cacheable, override size, required flag, disk cache
        // strategy, priority, options, transformations, resource class, signature and theme; the
        // flag bits, lock and auto-clone state take no part.
        if (Float.compare(1.0f, 1.0f) == 0 && UtilsKt.areEqual(this.placeholderDrawable, baseRequestOptions.placeholderDrawable) && this.errorId == baseRequestOptions.errorId && UtilsKt.areEqual(this.errorDrawable, baseRequestOptions.errorDrawable) && this.isCacheable == baseRequestOptions.isCacheable && this.overrideHeight == baseRequestOptions.overrideHeight && this.overrideWidth == baseRequestOptions.overrideWidth && this.isTransformationRequired == baseRequestOptions.isTransformationRequired && this.diskCacheStrategy.equals(baseRequestOptions.diskCacheStrategy) && this.priority == baseRequestOptions.priority && this.options.equals(baseRequestOptions.options) && this.transformations.equals(baseRequestOptions.transformations) && this.resourceClass.equals(baseRequestOptions.resourceClass) && this.signature.equals(baseRequestOptions.signature) && UtilsKt.areEqual(this.theme, baseRequestOptions.theme)) {
            return true;
        }
        return false;
    }

    public final BaseRequestOptions scaleTransform(DownsampleStrategy downsampleStrategy, BitmapTransformation bitmapTransformation) {
        if (this.isAutoCloneEnabled) {
            return clone().scaleTransform(downsampleStrategy, bitmapTransformation);
        }
        setDownsample(downsampleStrategy);
        // Same as downsampleWith, except the transformation is registered as optional, so bit
        // 131072 is not set.
        return registerTransformations(bitmapTransformation, false);
    }

    public final BaseRequestOptions overrideSize(int i, int i2) {
        if (this.isAutoCloneEnabled) {
            return clone().overrideSize(i, i2);
        }
        // The first argument is the width and the second the height; no range check is made.
        this.overrideWidth = i;
        this.overrideHeight = i2;
        this.flags |= 512;
        throwIfLocked();
        return this;
    }

    public final BaseRequestOptions errorDrawable(Drawable drawable) {
        if (this.isAutoCloneEnabled) {
            return clone().errorDrawable(drawable);
        }
        this.errorDrawable = drawable;
        int i = this.flags | 64;
        // Mirrors placeholderPerson: an error drawable wins over any error id, setting errorId to
        // 0 and clearing bit 128.
        this.errorId = 0;
        this.flags = i & (-129);
        throwIfLocked();
        return this;
    }

    @Override // java.lang.Object
    public int hashCode() {
        char[] cArr = BitmapUtils.hashChars;
        // Folds the fields that isEquivalentTo compares, in a fixed order with constant terms
        // mixed in, so equal instances hash equally as long as each field's own hashCode agrees
        // with its equals.
        int h = BitmapUtils.combineHashObject(BitmapUtils.combineHash(0, BitmapUtils.combineHash(Float.floatToIntBits(1.0F), 17)), this.placeholderDrawable);
        int h1 = BitmapUtils.combineHashObject(BitmapUtils.combineHash(0, BitmapUtils.combineHashObject(BitmapUtils.combineHash(this.errorId, h), this.errorDrawable)), null);
        int g = BitmapUtils.combineHash(this.isCacheable ? 1 : 0, h1);
        int g1 = BitmapUtils.combineHash(this.overrideHeight, g);
        int g2 = BitmapUtils.combineHash(this.overrideWidth, g1);
        return BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHashObject(BitmapUtils.combineHash(0, BitmapUtils.combineHash(0, BitmapUtils.combineHash(1, BitmapUtils.combineHash(this.isTransformationRequired ? 1 : 0, g2)))), this.diskCacheStrategy), this.priority), this.options), this.transformations), this.resourceClass), this.signature),
                this.theme);
    }

    public final BaseRequestOptions registerTransformations(ViewBuilder transformation, boolean isRequired) {
        if (this.isAutoCloneEnabled) {
            return clone().registerTransformations(transformation, isRequired);
        }
        // One transformation is registered under four resource classes: the raw transformation for
        // Bitmap, one shared TransformationWrapper for Drawable and BitmapDrawable, and a
        // BitmapTransformWrapper for FrameWrapper, all with the same required flag.
        TransformationWrapper transformationWrapper = new TransformationWrapper(transformation, isRequired);
        addTransformation(Bitmap.class, transformation, isRequired);
        addTransformation(Drawable.class, transformationWrapper, isRequired);
        addTransformation(BitmapDrawable.class, transformationWrapper, isRequired);
        addTransformation(FrameWrapper.class, new BitmapTransformWrapper(transformation), isRequired);
        throwIfLocked();
        return this;
    }
}

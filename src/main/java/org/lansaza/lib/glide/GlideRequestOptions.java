/*
 * Extends Glide's RequestOptions so that every chained setter returns GlideRequestOptions instead
 * of the base type. Each override calls the superclass method of the same name and casts the
 * result; the cast throws ClassCastException if the superclass returns an object of another class.
 * Static factory methods start from a new instance and apply one setting. Six of them instead
 * build their instance once, keep it in a static field and return that same object on every later
 * call.
 */
package org.lansaza.lib.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * These six fields stay null until their matching factory method first runs, then hold the
     * instance it returns from then on; being static, one instance serves every caller in the
     * class loader.
     */
    private static GlideRequestOptions dontAnimateCache = null;
    private static GlideRequestOptions fitCenterCache = null;
    private static GlideRequestOptions centerCropCache = null;
    private static GlideRequestOptions centerInsideCache = null;
    private static GlideRequestOptions dontTransformCache = null;
    private static GlideRequestOptions skipMemoryCacheCache = null;

    /**
     * Pass-through: the receiver and arguments go to super.v0 unchanged, and only the declared
     * return type is narrowed so a chain can continue with this class's methods.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions v0() {
        return (GlideRequestOptions) super.v0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions w0() {
        return (GlideRequestOptions) super.w0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions y0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.y0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions T0(@NonNull Transformation<Bitmap> value) {
        return (GlideRequestOptions) super.T0(value);
    }

    /**
     * Y ties the resource class to the transformation's type, so a mismatched pair fails to
     * compile instead of reaching the superclass.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions A0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.A0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions B0(int resourceId) {
        return (GlideRequestOptions) super.B0(resourceId);
    }

    /**
     * Accepts any BaseRequestOptions, including a plain RequestOptions built elsewhere, and
     * returns the merged result as this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> value) {
        return (GlideRequestOptions) super.apply(value);
    }

    /**
     * Width and height are forwarded with no range check in this method.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions E0(@DrawableRes int i) {
        return (GlideRequestOptions) super.E0(i);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions F0(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.F0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority value) {
        return (GlideRequestOptions) super.priority(value);
    }

    /**
     * Narrows clone's return type; the copy must come back as this class for the cast to succeed.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> value) {
        return (GlideRequestOptions) super.decode(value);
    }

    /**
     * Y binds the value's type to the option's, so an Option<Integer> cannot be given a String at
     * compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions r() {
        return (GlideRequestOptions) super.r();
    }

    /**
     * The FloatRange bounds are lint hints only; a value outside 0 to 1 still reaches the
     * superclass unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions u() {
        return (GlideRequestOptions) super.u();
    }

    /**
     * The flag is forwarded as given, so both true and false can be set, which the no-argument u
     * cannot express.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions Q0(boolean value) {
        return (GlideRequestOptions) super.Q0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions v() {
        return (GlideRequestOptions) super.v();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    /**
     * The lower bound of 0 is checked by lint only, not at run time.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions S0(@IntRange(from = 0L) int value) {
        return (GlideRequestOptions) super.S0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    /**
     * Same as S0: the 0 to 100 range is a lint hint, and any value is forwarded.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions z(@IntRange(from = 0L, to = 100L) int value) {
        return (GlideRequestOptions) super.z(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions Y0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.Y0(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions a1(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a1(transformations);
    }

    /**
     * Kept for existing callers; forwards exactly like a1.
     */
    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions b1(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.b1(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions A(@DrawableRes int i) {
        return (GlideRequestOptions) super.A(i);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c1(boolean value) {
        return (GlideRequestOptions) super.c1(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions B(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.B(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions e1(boolean disallow) {
        return (GlideRequestOptions) super.e1(disallow);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions C(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.C(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions D(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.D(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions E() {
        return (GlideRequestOptions) super.E();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * Takes a long, matching frameOf below, which forwards its frameTimeMicros argument here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions frame(@IntRange(from = 0L) long value) {
        return (GlideRequestOptions) super.frame(value);
    }

    @Override
    @NonNull
    public GlideRequestOptions r0() {
        return (GlideRequestOptions) super.r0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions s0(boolean value) {
        return (GlideRequestOptions) super.s0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions t0() {
        return (GlideRequestOptions) super.t0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions u0() {
        return (GlideRequestOptions) super.u0();
    }

    /**
     * Each non-cached factory creates a new instance with the no-argument constructor and applies
     * a single setting, so two calls never share state; overrideOf(100, 200) called twice gives
     * two separate objects the caller may keep chaining.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideOf(int width, int height) {
        return new GlideRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderDrawableOf(@Nullable Drawable drawable) {
        // The drawable may be null and is passed to F0 as is.
        return new GlideRequestOptions().F0(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderResOf(int resourceId) {
        // Routes the id to B0; unlike errorOf, the parameter has no @DrawableRes, so lint does not
        // check its resource type.
        return new GlideRequestOptions().B0(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions priorityOf(@NonNull Priority value) {
        return new GlideRequestOptions().priority(value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions signatureOf(@NonNull Key key) {
        return new GlideRequestOptions().signature(key);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
        return new GlideRequestOptions().T0(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> value) {
        return new GlideRequestOptions().decode(value);
    }

    /**
     * On the first call, builds the instance by chaining g and then c and stores it in
     * centerCropCache; every later call skips the build and returns that stored object, so callers
     * receive a shared instance rather than a copy.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions centerCropOptions() {
        if (centerCropCache == null) {
            centerCropCache = new GlideRequestOptions().g().c();
        }
        return centerCropCache;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorOf(@DrawableRes int resourceId) {
        return new GlideRequestOptions().E0(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideRequestOptions().encodeFormat(format);
    }

    /**
     * Same build-once pattern as centerCropOptions, chaining h before c and storing the result in
     * fitCenterCache.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions fitCenterOptions() {
        if (fitCenterCache == null) {
            fitCenterCache = new GlideRequestOptions().h().c();
        }
        return fitCenterCache;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions formatOf(@NonNull DecodeFormat format) {
        return new GlideRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions frameOf(@IntRange(from = 0L) long frameTimeMicros) {
        return new GlideRequestOptions().frame(frameTimeMicros);
    }

    /**
     * Build-once, chaining i before c into centerInsideCache.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions centerInsideOptions() {
        if (centerInsideCache == null) {
            centerInsideCache = new GlideRequestOptions().i().c();
        }
        return centerInsideCache;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackOf(@DrawableRes int resourceId) {
        return new GlideRequestOptions().A(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions timeoutOf(@IntRange(from = 0L) int value) {
        return new GlideRequestOptions().S0(value);
    }

    /**
     * Q0 receives the flag, so each call yields a new instance with either setting, unlike
     * skipMemoryCacheOptions, which returns one shared object built with u.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions skipMemoryCacheOf(boolean value) {
        return new GlideRequestOptions().Q0(value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fallbackDrawableOf(@Nullable Drawable drawable) {
        // Drawable counterpart of fallbackOf, routed to B rather than A.
        return new GlideRequestOptions().B(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeQualityOf(@IntRange(from = 0L, to = 100L) int value) {
        return new GlideRequestOptions().z(value);
    }

    /**
     * Build-once, chaining E before c into dontAnimateCache.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions dontAnimateOptions() {
        if (dontAnimateCache == null) {
            dontAnimateCache = new GlideRequestOptions().E().c();
        }
        return dontAnimateCache;
    }

    /**
     * Build-once, chaining u before c into skipMemoryCacheCache.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions skipMemoryCacheOptions() {
        if (skipMemoryCacheCache == null) {
            skipMemoryCacheCache = new GlideRequestOptions().u().c();
        }
        return skipMemoryCacheCache;
    }

    /**
     * Build-once, chaining v before c into dontTransformCache.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions dontTransformOptions() {
        if (dontTransformCache == null) {
            dontTransformCache = new GlideRequestOptions().v().c();
        }
        return dontTransformCache;
    }

    /**
     * T binds the value's type to the option's, as in set.
     */
    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions setOptionOf(@NonNull Option<T> option, @NonNull T value) {
        return new GlideRequestOptions().set(option, value);
    }
}

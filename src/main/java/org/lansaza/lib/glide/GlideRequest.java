/*
 * Subclass of Glide's RequestBuilder whose overrides each call the parent method with the same
 * arguments and cast the result to GlideRequest. A chain of option calls therefore keeps the
 * GlideRequest type. None of the overrides adds checks or state. The casts hold as long as the
 * parent returns this builder or a copy of it, because a copy made by clone keeps the runtime
 * class. GlideRequests.as makes builders through the four-argument constructor, and r1 makes
 * File-typed builders through the copying constructor.
 */
package org.lansaza.lib.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Cloneable is declared so that clone can return a GlideRequest; only the return type is narrowed
 * here, and the copying itself is done by the parent.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the settings of other into a new builder that produces transcodeClass; r1 uses it to
     * switch the result type to File.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * value is annotated as at least 0 for lint only; this override passes any value on unchanged
     * without checking it.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0L) long value) {
        return (GlideRequest) super.frame(value);
    }

    /**
     * Builds a second builder with File as its result type from this one's state and applies I1 to
     * that new builder, not to this one.
     */
    @Override
    @NonNull
    @androidx.annotation.CheckResult
    protected GlideRequest<File> r1() {
        return ((GlideRequest)(new GlideRequest(File.class, this)).apply(I1));
    }

    /**
     * C1 and f1 both take a RequestListener typed to TranscodeType, so the listener and the
     * builder's result type must match at compile time.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> C1(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> val) {
        return (GlideRequest) super.C1(val);
    }

    /**
     * The load overloads accept null, as their annotations allow, and return this builder type
     * like the other setters, so a model can be set anywhere in a chain.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest) super.load(file);
    }

    /**
     * resourceId is annotated as both a raw and a drawable resource, so lint accepts either kind
     * of id here.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@RawRes @Nullable @DrawableRes Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> k(@Nullable Object model) {
        return (GlideRequest) super.k(model);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest) super.load(string);
    }

    /**
     * Marked deprecated, so calls compile with a warning; the URL is still forwarded unchanged.
     */
    @Override
    @androidx.annotation.CheckResult
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest) super.load(url);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> r0() {
        return (GlideRequest) super.r0();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> s0(boolean flag) {
        return (GlideRequest) super.s0(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> t0() {
        return (GlideRequest) super.t0();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> u0() {
        return (GlideRequest) super.u0();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> v0() {
        return (GlideRequest) super.v0();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> w0() {
        return (GlideRequest) super.w0();
    }

    /**
     * y0, A0, T0 and Y0 take transformations. A0 and Y0 bind the resource class and the
     * transformation to the same type parameter Y, so a mismatched pair fails to compile.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> y0(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest) super.y0(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> A0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequest) super.A0(resourceClass, transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> B0(int size) {
        return (GlideRequest) super.B0(size);
    }

    /**
     * width and height reach the parent unchanged; no range is checked here.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest) super.override(width, height);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> E0(@DrawableRes int resourceId) {
        return (GlideRequest) super.E0(resourceId);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> f1(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (GlideRequest) super.f1(listener);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> F0(@Nullable Drawable drawable) {
        return (GlideRequest) super.F0(drawable);
    }

    /**
     * apply accepts any BaseRequestOptions subtype. GlideRequests.a0 wraps manager-level
     * RequestOptions into GlideRequestOptions, but nothing here converts options passed to a
     * single request.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequest) super.apply(options);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest) super.c();
    }

    /**
     * The shared type parameter Y makes the compiler reject a value whose type does not match the
     * option.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequest) super.set(option, value);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> g() {
        return (GlideRequest) super.g();
    }

    /**
     * signature accepts any Key, such as StringKey, and forwards it unchanged.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequest) super.signature(key);
    }

    /**
     * multiplier is annotated to lie between 0 and 1 for lint; no runtime clamp happens here.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> O0(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        return (GlideRequest) super.O0(multiplier);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest) super.h();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> Q0(boolean flag) {
        return (GlideRequest) super.Q0(flag);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest) super.i();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest) super.theme(theme);
    }

    /**
     * The cast relies on the parent's clone producing an object of this runtime class, as
     * Object.clone does.
     */
    @Override
    @androidx.annotation.CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest) super.clone();
    }

    /**
     * Deprecated like load(URL); the float is forwarded without any range annotation.
     */
    @Override
    @Deprecated
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> V1(float multiplier) {
        return (GlideRequest) super.V1(multiplier);
    }

    /**
     * The returned builder keeps TranscodeType, whatever resourceClass is passed.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequest) super.decode(resourceClass);
    }

    /**
     * W1 takes another builder of the same TranscodeType, or null.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> W1(@Nullable RequestBuilder<TranscodeType> request) {
        return (GlideRequest) super.W1(request);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> r() {
        return (GlideRequest) super.r();
    }

    /**
     * The List and varargs thumbnail overloads both forward to the parent; their annotations allow
     * a null list or array.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> requests) {
        return (GlideRequest) super.thumbnail(requests);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest) super.diskCacheStrategy(strategy);
    }

    @Override
    @SafeVarargs
    @androidx.annotation.CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... requests) {
        return (GlideRequest) super.thumbnail(requests);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> u() {
        return (GlideRequest) super.u();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> S0(@IntRange(from = 0L) int value) {
        return (GlideRequest) super.S0(value);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> v() {
        return (GlideRequest) super.v();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> T0(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest) super.T0(transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest) super.downsample(strategy);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> Y0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequest) super.Y0(resourceClass, transformation);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest) super.encodeFormat(format);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> a1(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequest) super.a1(transformations);
    }

    /**
     * value is annotated 0 to 100 for lint only; values outside that range still reach the parent.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> z(@IntRange(from = 0L,to = 100L) int value) {
        return (GlideRequest) super.z(value);
    }

    @Override
    @Deprecated
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> b1(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequest) super.b1(transformations);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> A(@DrawableRes int resourceId) {
        return (GlideRequest) super.A(resourceId);
    }

    /**
     * The ? super TranscodeType bound lets a transition written for a supertype of the result,
     * such as Object, be used on this builder.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest) super.transition(options);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> B(@Nullable Drawable drawable) {
        return (GlideRequest) super.B(drawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> c1(boolean flag) {
        return (GlideRequest) super.c1(flag);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> p1(@Nullable RequestBuilder<TranscodeType> request) {
        return (GlideRequest) super.p1(request);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> e1(boolean flag) {
        return (GlideRequest) super.e1(flag);
    }

    /**
     * q1 takes its model without a nullability annotation, unlike k.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> q1(Object model) {
        return (GlideRequest) super.q1(model);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> C(@DrawableRes int resourceId) {
        return (GlideRequest) super.C(resourceId);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> D(@Nullable Drawable drawable) {
        return (GlideRequest) super.D(drawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> E() {
        return (GlideRequest) super.E();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<TranscodeType> format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (GlideRequest) super.format(format);
    }

    /**
     * Starts a new builder tied to a Glide instance, a RequestManager and a Context;
     * GlideRequests.as calls it and passes itself as the manager.
     */
    GlideRequest(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}

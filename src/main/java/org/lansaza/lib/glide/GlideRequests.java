/*
 * RequestManager subclass that hands out GlideRequest builders instead of plain RequestBuilders
 * and keeps its default options as GlideRequestOptions. as creates each builder with this
 * manager's Glide instance and context. The other typed starters and the load overloads call the
 * parent and cast the result, which holds only as long as the parent builds its results through
 * as. a0 converts foreign RequestOptions before the parent stores them. t, B and Y cast the
 * parent's result back to GlideRequests for chaining.
 */
package org.lansaza.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * An options object that is already a GlideRequestOptions is passed through. Any other is
     * applied to a fresh GlideRequestOptions before it reaches the parent.
     */
    @Override
    protected void a0(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.a0(toSet);
        } else  {
            super.a0(new GlideRequestOptions().apply(toSet));
        }
    }

    @Override
    @NonNull
    public GlideRequests addDefaultRequestListener(com.bumptech.glide.request.RequestListener<Object> listener) {
        return (GlideRequests)super.addDefaultRequestListener(listener);
    }

    /**
     * t, B and Y are synchronized on this manager, so calls to them from different threads run one
     * at a time.
     */
    @Override
    @NonNull
    public synchronized GlideRequests t(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequests)super.t(options);
    }

    /**
     * Each call builds a new GlideRequest from this manager's glide and context fields, so
     * builders are never shared between calls.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest(this.glide, this, resourceClass, this.context);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Bitmap> v() {
        return (GlideRequest)super.v();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> w() {
        return (GlideRequest)super.w();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<File> x() {
        return (GlideRequest)super.x();
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> y() {
        return (GlideRequest)super.y();
    }

    @Override
    @NonNull
    public synchronized GlideRequests B() {
        return (GlideRequests)super.B();
    }

    /**
     * D and E return builders whose result is File, unlike the load overloads, which return
     * Drawable builders.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<File> D(@Nullable Object model) {
        return (GlideRequest)super.D(model);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<File> E() {
        return (GlideRequest)super.E();
    }

    /**
     * Each load overload returns a Drawable builder and, per its annotation, accepts null.
     */
    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest)super.load(bitmap);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest)super.load(drawable);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest)super.load(uri);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest)super.load(file);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@RawRes @Nullable @DrawableRes Integer resourceId) {
        return (GlideRequest)super.load(resourceId);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> k(@Nullable Object model) {
        return (GlideRequest)super.k(model);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest)super.load(string);
    }

    @Override
    @androidx.annotation.CheckResult
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest)super.load(url);
    }

    @Override
    @androidx.annotation.CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest)super.load(bytes);
    }

    @Override
    @NonNull
    public synchronized GlideRequests Y(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequests)super.Y(options);
    }
}

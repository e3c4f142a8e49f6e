/*
 * Renders an animated image taken from the "bitmap_movie_uri" setting into a GifMovieView. Setting
 * changes go through onDataChanged to the view's setters, while changes to the URI, the width or
 * the scaling, and the first render, rebuild the content requests in invalidateContentRequest.
 * Each rebuild creates a metadata request plus either a GL texture request or a drawable request,
 * chosen by isGlBackend. onFillUsedFlags declares FLAG_CONTENT_BITMAP when a URI formula is set,
 * so onUpdate can pass the requests to the view once they have loaded. The view must exist before
 * any request is handed over, and the isModuleCreated guard enforces this.
 */
package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.Logger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.content.request.GifDrawableRequest;
import org.lansaza.lib.content.request.GifMetaDataRequest;
import org.lansaza.lib.content.request.GifTextureRequest;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MovieMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.GifMovieView;
import org.lansaza.lib.render.view.FxTarget;

import com.mikepenz.iconics.typeface.IIcon;

import resources.R;

public class MovieModule extends RenderModule {

    private static final String TAG = Logger.makeTag(MovieModule.class);

    /**
     * Metadata request for the movie. It is rebuilt on every invalidation whatever the backend,
     * and onUpdate refreshes the view only while it is non-null.
     */
    private GifMetaDataRequest request;

    /**
     * Drawable request for the non-GL path. A GL rebuild leaves it unchanged, so it can still hold
     * a request from an earlier build.
     */
    private GifDrawableRequest bitmapRequest;

    /**
     * Texture request, built only when isGlBackend is true. It is exposed through getGlRequest and
     * chosen by chooseRequest.
     */
    private GifTextureRequest glRequest;

    /**
     * Scratch set that onFillUsedFlags clears and refills on every call before merging it into the
     * caller's flags.
     */
    private final ContentFlags usedFlags = new ContentFlags();

    private GifMovieView movieView;

    public MovieModule(KContext ctx, RenderModule parent, JsonObject moduleObject) {
        super(ctx, parent, moduleObject);
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_movie_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_movie_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_movie;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_animations;
    }

    /**
     * Create the view
     */
    @Override
    protected void onCreateView() {
        // onDataChanged, onUpdate and invalidateContentRequest all dereference movieView, so they
        // depend on this having run.
        movieView = new GifMovieView(getKContext(), onRoot());
    }

    /**
     * Called when the module gets data changed
     */
    @Override
    protected boolean onDataChanged(String key) {
        // Only keys with the "bitmap_" prefix are handled. Any other key falls through to false.
        if (key.startsWith("bitmap_")) {
            if (key.equals("bitmap_movie_uri")) {
                // Invalidate bitmap request
                invalidateContentRequest();
            } else if (key.equals("bitmap_movie_mode")) {
                movieView.setMovieMode((MovieMode) getEnum(MovieMode.class, key));
            } else if (key.equals("bitmap_width")) {
                // The width is also passed to the texture and drawable builders, so the requests
                // are rebuilt as well as the view being updated.
                movieView.setBitmapWidth(getSize("bitmap_width"));
                invalidateContentRequest();
                return true;
            } else if (key.equals("bitmap_rmode")) {
                // Width and the three rotation keys are the only ones that report true to the
                // caller. The URI key rebuilds its requests but still returns false.
                movieView.setRotateMode((Rotate) getEnum(Rotate.class, key));
                return true;
            } else if (key.equals("bitmap_rotate")) {
                movieView.setRotateOffset(getFloat(key));
                return true;
            } else if (key.equals("bitmap_rradius")) {
                movieView.setRotateRadius(getSize(key));
                return true;
            } else if (key.equals("bitmap_alpha")) {
                movieView.setGifAlpha(getFloat(key));
            } else if (key.equals("bitmap_filter")) {
                movieView.setColorFilter((BitmapColorFilter) getEnum(BitmapColorFilter.class, key));
            } else if (key.equals("bitmap_filter_amount")) {
                movieView.setColorFilterAmount(getFloat(key));
            } else if (key.equals("bitmap_filter_color")) {
                // An unparsable or empty colour string falls back to white.
                movieView.setColorFilterColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("bitmap_dim")) {
                movieView.setDim(getFloat(key));
            }
        }
        return false;
    }

    /**
     * Return the module view
     *
     * @return RenderModule View
     */
    @Override
    protected View onGetView() {
        return movieView;
    }

    /**
     * Called on first render
     */
    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        // Builds the first set of requests after the base class has done its first-update work.
        invalidateContentRequest();
    }

    /**
     * Cycle update
     */
    @Override
    protected boolean onUpdate(ContentFlags flags) {
        // A pending rotation update takes priority. The rotate-mode key is invalidated and the
        // cycle returns true without looking at the content requests.
        if (((FxTarget) getView()).getRotationHelper().checkNeedsUpdate(flags)) {
            invalidate("bitmap_rmode");
            return true;
        }

        // Null before the first build, or when only the other backend's request has been built.
        ContentRequest<?, ?, ?> currentRequest = chooseRequest();

        // The view is refreshed in two cases. The first is when FLAG_CONTENT_BITMAP is in this cycle and the
        // backend request (GL or bitmap, see chooseRequest) has changed and is loaded. The second
        // is when the movie request has changed. Both cases hand the movie and bitmap requests to
        // the view.
        if ((flags.hasFlags(ContentFlags.FLAG_CONTENT_BITMAP)
                && currentRequest != null
                && request != null
                && currentRequest.hasNewerData(getContext())
                && currentRequest.isAvailable(getContext()))
                || (request != null && request.hasNewerData(getContext()))
        ) {
            movieView.setRequests(
                    request,
                    bitmapRequest
            );
            return true;
        }
        return false;
    }

    public GifTextureRequest getGlRequest() {
        return glRequest;
    }

    @Override
    public boolean envSupported(KEnvType env) {
        // Support depends only on whether the preset style has an OpenGL backend. The env argument
        // is not read.
        return getPresetStyle().hasOpenGLBackend();
    }

    /**
     * Used flags
     */
    @Override
    protected void onFillUsedFlags(ContentFlags flags, FeatureFlags features, Set<String> fontFiles, PresetRequirements presetRequirements) {
        ((FxTarget) getView()).getRotationHelper().applyFlags(flags, features);
        usedFlags.clearFlags();
        // Takes the flags that the URI formula depends on.
        usedFlags.addAll(getFormulaFlags("bitmap_movie_uri"));
        // FLAG_CONTENT_BITMAP is only requested when a movie URI formula is set. The content branch in
        // onUpdate depends on it.
        if (!TextUtils.isEmpty(getFormula("bitmap_movie_uri"))) {
            usedFlags.addFlags(ContentFlags.FLAG_CONTENT_BITMAP);
        }
        // Merged into the caller's flags after the refill, so the flags left over from a previous
        // call are not carried across.
        flags.addAll(usedFlags);
    }

    /**
     * Return a formatted string describing this module content
     *
     * @return String info
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String getSummary() {
        // The size comes from the view's current layout, not from the image. When no drawable
        // request exists, as on the GL path, the summary is "Not Set".
        if (bitmapRequest != null) {
            return String.format("Movie %dx%d", movieView.getWidth(), movieView.getHeight());
        }
        return "Not Set";
    }

    /**
     * Called on scaling changes
     */
    @Override
    protected void onScalingChanged() {
        // getSize results depend on scaling, so the width passed to the builders has to be
        // recomputed.
        invalidateContentRequest();
    }

    /**
     * Inspect for resources, adding existing file names to the {@link List}
     *
     * @param output   The list where to add collected resources names
     */
    @Override
    protected void onGetResources(List<KFile> output, boolean preWrite) {
        super.onGetResources(output, preWrite);
        String uri = getString("bitmap_movie_uri");
        // Only URIs that KFile recognises as its own URLs are reported as resources. Any other URI
        // adds nothing.
        if (KFile.isKfileUrl(uri)) {
            output.add(new KFile.Builder(uri).build());
        }
    }

    /**
     * Gets the short type ID of the module
     *
     * @return String
     */
    @NonNull
    @Override
    protected String getShortTypeId() {
        return "MM";
    }


    /**
     * Rebuilds the movie requests from the current settings. It does nothing until the module is
     * created, because the result is handed to movieView.
     */
    private void invalidateContentRequest() {
        if (isModuleCreated()) {
            String path = getString("bitmap_movie_uri");
            // The two readings of the same key become the primary and fallback URIs of every
            // request built below.
            String postfixedPath = getString("bitmap_movie_uri", true);

            // The queue key combines the module id with the setting name, so each module has its
            // own entry.
            request = ContentRequestQueue.gifMetaBuilder(getId() + "/bitmap_movie_uri")
                    .setPrimaryUri(path)
                    .setFallbackUri(postfixedPath)
                    .setContext(getKContext())
                    .addParams(ContentFlags.CONTENT_BITMAP)
                    .build(getContext());

            if (isGlBackend()) {
                // The width is truncated to int, for example 120.7 becomes 120.
                glRequest = ContentRequestQueue.gifTextureBuilder(getId() + "/bitmap_movie_uri")
                        .setPrimaryUri(path)
                        .setFallbackUri(postfixedPath)
                        .setContext(getKContext())
                        .setWidth((int) getSize("bitmap_width"))
                        .addParams(ContentFlags.CONTENT_BITMAP)
                        .build(getContext());
            } else {
                bitmapRequest = ContentRequestQueue.gifDrawBuilder(getId() + "/bitmap_movie_uri")
                        .setPrimaryUri(path)
                        .setFallbackUri(postfixedPath)
                        .setContext(getKContext())
                        .setWidth((int) getSize("bitmap_width"))
                        .addParams(ContentFlags.CONTENT_BITMAP)
                        .build(getContext());
            }
            // The view is only given the requests once the bitmap is loaded. A request still
            // loading is picked up in onUpdate when FLAG_CONTENT_BITMAP is present. In GL mode bitmapRequest
            // may be null or left from an earlier build.
            if (bitmapRequest != null && bitmapRequest.isAvailable(getContext())) {
                movieView.setRequests(
                        request,
                        bitmapRequest
                );
            }
        }
    }

    private boolean isGlBackend() {
        // Previews always take the drawable path, even when the preset has an OpenGL backend.
        return !getKContext().isPreview() && getPresetStyle().hasOpenGLBackend();
    }

    /**
     * Picks the request that matches the active backend, so onUpdate checks the load state of the
     * one actually in use.
     */
    private ContentRequest<?, ?, ?> chooseRequest() {
        if (isGlBackend()) {
            return this.glRequest;
        } else {
            return this.bitmapRequest;
        }
    }

    @Override
    public boolean rootOnly() {
        // Reports this module as root-only.
        return true;
    }

    /**
     * Module upgrade implementation
     */
    @Override
    public void upgrade(int previousVersionCode) {
        super.upgrade(previousVersionCode);
        // Presets saved before version 11 used "bitmap_mode" and "bitmap_bitmap". Their values are
        // copied to the new keys before the old keys are removed, so the reads must come first.
        // For example, a version-10 preset keeps its URI under "bitmap_movie_uri".
        if (previousVersionCode < 11) {
            setValue("bitmap_movie_mode", getEnum(MovieMode.class, "bitmap_mode"));
            setValue("bitmap_movie_uri", getString("bitmap_bitmap"));
            getSettings().remove("bitmap_mode");
            getSettings().remove("bitmap_bitmap");
        }
    }

}

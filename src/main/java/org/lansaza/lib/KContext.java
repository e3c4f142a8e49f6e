/*
 * Declares what a rendering context exposes to render code: window context, file loader, location,
 * globals, brokers, time and a mutable RenderState. Also holds RenderState, which tracks size,
 * margins, scale, render flags and a paged 2D offset. RenderState turns page counts or scales into
 * countX/countY, and offsets into the current page through compute2dPage. Most of its setters
 * return whether a value actually changed. RenderStateBuilder fills a RenderState either fresh or
 * copied from an old one, and RenderFlag supplies the default flag set that each new state copies.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.PresetSpace;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.brokers.BaseBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.visualizer.FftSample;

public interface KContext {
    double scaleDimension(double dimension);

    @Nullable
    RenderModule getModule(String moduleId);

    int REFERENCE_WIDTH = 720;

    /**
     * Static helper that returns whatever WindowContextHolder.INSTANCE gives for the passed
     * context; no instance of KContext is needed.
     */
    static Context from(Context context) {
        return WindowContextHolder.INSTANCE.getWindowContext(context);
    }

    FileResourceLoader getFileManager();

    Context getContext();

    /**
     * Get the current rendering state
     * @return the current rendering state
     */
    RenderState getRenderState();

    LocationData getLocation();

    @Nullable
    GlobalsContext getGlobals();

    /**
     * Whether this context is preview mode or not
     */
    boolean isPreview();

    /**
     * Get a broker object
     * @param brokerType the broker type wanted
     * @return the broker requested
     */
    BaseBroker getBroker(BrokerType brokerType);

    void invalidate();

    DateTime getTime();

    /**
     * Mutable per-instance render state; it has no synchronization, so callers that share one
     * across threads must order the calls themselves.
     */
    class RenderState {
        private static final String TAG = AppLogger.tagFor(RenderState.class);


        /**
         * instanceId and variantId together select the preset space in getVariant, where a nonzero
         * variantId takes priority.
         */
        private int instanceId;
        private int variantId;
        private int sourceWidth;
        private int sourceHeight;
        private int width;
        private int height;
        /**
         * Offsets are fractions of the whole paged surface, and each scale is the width of one
         * page in that unit; compute2dPage derives pageX/pageY from them.
         */
        private float offsetX;
        private float scaleX;
        private float offsetY;
        private float scaleY;
        private float marginLeft;
        private float marginTop;
        private float marginRight;
        private float marginBottom;
        private float scale;
        /**
         * countX/countY are page counts derived from the scales, and pageX/pageY are the current
         * page index on each axis, kept within 0..count by compute2dPage.
         */
        private int countX;
        private int pageX;
        private int countY;
        private int pageY;
        private FftSample visualizer;
        private final EnumSet<RenderFlag> renderFlags;

        {
            // The defaults form a fresh state with countX 3, pageX 1, countY 1 and pageY 0. That
            // state sits on the middle page of each axis, so isSinglePage is true before any
            // setter runs.
            instanceId = 0;
            variantId = 0;
            sourceWidth = 0;
            sourceHeight = 0;
            width = 0;
            height = 0;
            offsetX = 0f;
            scaleX = 0f;
            offsetY = 0f;
            scaleY = 0f;
            marginLeft = 0;
            marginTop = 0;
            marginRight = 0;
            marginBottom = 0;
            scale = 1f;
            countX = 3;
            pageX = 1;
            countY = 1;
            pageY = 0;
            visualizer = null;
            // copyOf gives each state its own set, so adding or removing flags never alters the
            // shared defaultFlagSet.
            renderFlags = EnumSet.copyOf(RenderFlag.defaultFlagSet);
        }

        public RenderState() {
        }

        /**
         * A null argument never equals the current set, so it always resets to the defaults and
         * returns true, even when the state already held exactly the defaults.
         */
        public boolean setRenderFlags(@Nullable EnumSet<RenderFlag> renderFlags) {
            boolean hasChange = !this.renderFlags.equals(renderFlags);
            if (hasChange) {
                this.renderFlags.clear();
                if (renderFlags != null) {
                    this.renderFlags.addAll(renderFlags);
                } else {
                    // Reapply defaults
                    this.renderFlags.addAll(RenderFlag.defaultFlagSet);
                }
            }
            return hasChange;
        }

        public boolean hasRenderFlag(RenderFlag renderFlag) {
            return this.renderFlags.contains(renderFlag);
        }

        public void setVisualizer(FftSample visualizer) {
            this.visualizer = visualizer;
        }

        public void setVariantId(int variantId) {
            this.variantId = variantId;
        }

        /**
         * Offsets are always stored, but a scale is accepted only in (0, 1]. countX is 1/scale
         * truncated: 0.25 gives 4 and 0.3 gives 3. A scale of 0 or above 1 leaves the old scale
         * and count in place.
         */
        public boolean setOffsetAndScale(float offsetX, float offsetY, float scaleX, float scaleY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            boolean hasChange = false;
            if (scaleX > 0f && scaleX <= 1f) {
                if (this.scaleX != scaleX) {
                    this.scaleX = scaleX;
                    countX = (int) (1f / scaleX);
                    hasChange = true;
                }
            }
            if (scaleY > 0f && scaleY <= 1f) {
                if (this.scaleY != scaleY) {
                    this.scaleY = scaleY;
                    countY = (int) (1f / scaleY);
                    hasChange = true;
                }
            }
            // compute2dPage is evaluated first so the page is always recomputed; putting hasChange
            // first would skip it through short-circuiting whenever a scale changed.
            return compute2dPage() || hasChange;
        }

        public void setScale(float scale) {
            if (this.scale != scale) {
                AppLogger.infoFormat(TAG, "Scaling for ID:%s set to %s", instanceId, scale);
                this.scale = scale;
            }
        }

        /**
         * Example with 5 pages on X: countX becomes 4, scaleX 0.25 and halfCountX 2.
         * setOffsetAndScale then gets offset 0.5, which compute2dPage turns into page round(0.5 /
         * 0.25) = 2, the middle page.
         */
        public void setPageCounts(int pageCountsX, int pageCountsY) {
            this.countX = pageCountsX > 0 ? pageCountsX - 1 : 0;
            this.countY = pageCountsY > 0 ? pageCountsY - 1 : 0;

            float scaleX = countX > 0 ? (1f / countX) : 0;
            float scaleY = countY > 0 ? (1f / countY) : 0;
            // Integer division happens before the float conversion, so countX 3 gives 1.0, not
            // 1.5.
            float halfCountX = (countX / 2);
            float halfCountY = (countY / 2);

            // setOffsetAndScale ignores a scale of 0. For a count of 1, this explicit reset is
            // what clears a previous scale, so the page falls back to 0.
            if (pageCountsX == 1) {
                this.scaleX = 0;
            }
            if (pageCountsY == 1) {
                this.scaleY = 0;
            }

            // Both scales passed here stay within 0..1: 1/count for a positive count, else 0,
            // which setOffsetAndScale rejects.
            setOffsetAndScale(scaleX * halfCountX, scaleY * halfCountY, scaleX, scaleY);
        }

        public boolean updateHeight(int height) {
            boolean hasChange = this.height != height;
            this.height = height;
            return hasChange;
        }

        public void setSourceSize(int srcWidth, int srcHeight) {
            sourceWidth = srcWidth;
            sourceHeight = srcHeight;
        }

        public boolean updateSize(int width, int height) {
            boolean hasChange = (this.width != width || this.height != height);
            this.width = width;
            this.height = height;
            return hasChange;
        }

        public boolean updateWidth(int width) {
            boolean hasChange = this.width != width;
            this.width = width;
            return hasChange;
        }

        /**
         * The four margins change together or not at all; the return value reports whether any of
         * them differed.
         */
        public boolean setMargins(float left, float top, float right, float bottom) {
            boolean hasChange = this.marginLeft != left || this.marginTop != top
                || this.marginRight != right || this.marginBottom != bottom;
            if (hasChange) {
                this.marginLeft = left;
                this.marginTop = top;
                this.marginRight = right;
                this.marginBottom = bottom;
            }
            return hasChange;
        }

        public boolean setRenderFlag(RenderFlag flag, boolean value) {
            // True only when the flag's presence actually flips, so setting a flag to its current
            // value neither logs nor returns true.
            boolean hasChange = (value && !renderFlags.contains(flag)) || (!value && renderFlags.contains(flag));
            if (hasChange) {
                AppLogger.info(TAG, "Switching " + flag.toString() + " to: " + value);
                if (value) {
                    renderFlags.add(flag);
                } else {
                    renderFlags.remove(flag);
                }
            }
            return hasChange;
        }

        public void setInstanceId(int instanceId) {
            this.instanceId = instanceId;
        }

        public boolean setOffsetX(float offsetX) {
            // With a positive scale, the offset is clamped to 0..1 and the page count is
            // rederived. Example: scaleX 0.25 and offset 0.6 give countX 4 and pageX round(2.4) =
            // 2. Without a scale, the offset is pinned to 0.5 and the count drops to 0.
            this.offsetX = scaleX > 0 ? NumberUtils.clamp(0f, 1f, offsetX) : 0.5f;
            countX = scaleX > 0 ? (int) (1f / scaleX) : 0;
            return compute2dPage();
        }

        public boolean setOffsetY(float offsetY) {
            // Same rule as setOffsetX, applied to the Y offset, scale and count.
            this.offsetY = scaleY > 0 ? NumberUtils.clamp(0f, 1f, offsetY) : 0.5f;
            countY = scaleY > 0 ? (int) (1f / scaleY) : 0;
            return compute2dPage();
        }

        // Recomputes the current page from the stored offsets and scales, returns true if it changed
        private boolean compute2dPage() {
            // Example: offsetX 0.9 and scaleX 0.25 give round(3.6) = 4, which a countX of 4 still
            // allows. A zero scale avoids the division and forces page 0.
            int pageX = scaleX != 0f ? NumberUtils.clamp(0, countX, Math.round(offsetX / scaleX)) : 0;
            int pageY = scaleY != 0f ? NumberUtils.clamp(0, countY, Math.round(offsetY / scaleY)) : 0;
            boolean hasChange = this.pageX != pageX || this.pageY != pageY;
            this.pageX = pageX;
            this.pageY = pageY;
            return hasChange;
        }

        /**
         * True when both axes sit on their middle page. Example: countX 4 needs pageX 2, and
         * countY 0 needs pageY 0.
         */
        public boolean isSinglePage() {
            return getPageX() == getHalfCountX() && getPageY() == getHalfCountY();
        }

        public int getHalfCountX() {
            // Rounds down: count 4 gives 2, and count 3 gives 1.
            return countX / 2;
        }

        public int getHalfCountY() {
            return countY / 2;
        }

        public int getPageX() {
            return pageX;
        }

        public int getPageY() {
            return pageY;
        }

        public float getMarginBottom() {
            return marginBottom;
        }

        @Nullable
        public FftSample getVisualizer() {
            return visualizer;
        }

        public int getCountX() {
            return countX;
        }

        public int getCountY() {
            return countY;
        }

        public int getVariantId() {
            return variantId;
        }

        @NonNull
        public PresetSpace getVariant() {
            // A nonzero variantId wins; otherwise instanceId is used as the index. Each call
            // builds a new PresetSpace on the default variant from BuildEnv.
            if (variantId != 0) {
                return new PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), variantId);
            }
            return new PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), instanceId);
        }

        public float getMarginTop() {
            return marginTop;
        }

        public float getMarginLeft() {
            return marginLeft;
        }

        public float getScale() {
            return scale;
        }

        public int getHeight() {
            return height;
        }

        public int getMaxSize() {
            return Math.max(width, height);
        }

        public int getMinSize() {
            return Math.min(width, height);
        }

        /**
         * Float division, so a height of 0 yields Infinity, or NaN when width is also 0, instead
         * of throwing.
         */
        public float getAspectRatio() {
            return (float) width / (float) height;
        }

        public int getWidth() {
            return width;
        }

        public int getSourceWidth() {
            return sourceWidth;
        }

        public int getSourceHeight() {
            return sourceHeight;
        }

        public int getTotalHeight() {
            // The count is floored at 1 so a single-page axis still spans one screen. Example:
            // height 800 with countY 0 gives 800, and width 720 with countX 3 gives 2160.
            return height * Math.max(1, countY);
        }

        public int getTotalWidth() {
            return width * Math.max(1, countX);
        }

        @NonNull
        public String getVariantName() {
            // Builds a new PresetSpace on each call through getVariant, as getVariantVersion does.
            return getVariant().getFolderName();
        }

        public int getInstanceId() {
            return instanceId;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getMarginRight() {
            return marginRight;
        }

        public int getVariantVersion() {
            return getVariant().getIndex();
        }

        /**
         * build() hands out the builder's own instance rather than a copy, so any builder call
         * made after build also changes the returned state.
         */
        public static class RenderStateBuilder {
            private RenderState state = new RenderState();

            public RenderStateBuilder() {
            }

            /**
             * Copies every field one by one. The visualizer reference is shared with the old
             * state, while the flags are copied into this state's own set.
             */
            public RenderStateBuilder(RenderState oldState) {
                state.instanceId = oldState.instanceId;
                state.variantId = oldState.variantId;
                state.sourceWidth = oldState.sourceWidth;
                state.sourceHeight = oldState.sourceHeight;
                state.width = oldState.width;
                state.height = oldState.height;
                state.offsetX = oldState.offsetX;
                state.scaleX = oldState.scaleX;
                state.offsetY = oldState.offsetY;
                state.scaleY = oldState.scaleY;
                state.marginLeft = oldState.marginLeft;
                state.marginTop = oldState.marginTop;
                state.marginRight = oldState.marginRight;
                state.marginBottom = oldState.marginBottom;
                state.scale = oldState.scale;
                state.countX = oldState.countX;
                state.pageX = oldState.pageX;
                state.countY = oldState.countY;
                state.pageY = oldState.pageY;
                state.visualizer = oldState.visualizer;
                // The new state's set already holds the defaults from the instance initializer, so
                // it must be cleared before copying or default flags absent from the old state
                // would reappear.
                state.renderFlags.clear();
                state.renderFlags.addAll(oldState.renderFlags);
            }

            public RenderStateBuilder setVariantId(int variantId) {
                state.variantId = variantId;
                return this;
            }

            /**
             * Writes the field directly, so unlike RenderState.setScale it never logs a change.
             */
            public RenderStateBuilder setScale(float scale) {
                state.scale = scale;
                return this;
            }

            /**
             * Delegates to RenderState.setPageCounts, which also recomputes scales, offsets and
             * the current page, unlike the builder's direct field setters.
             */
            public RenderStateBuilder setPageCounts(int pageCountsX, int pageCountsY) {
                state.setPageCounts(pageCountsX, pageCountsY);
                return this;
            }

            public RenderStateBuilder setSourceSize(int srcWidth, int srcHeight) {
                state.setSourceSize(srcWidth, srcHeight);
                return this;
            }

            public RenderStateBuilder updateSize(int width, int height) {
                state.updateSize(width, height);
                return this;
            }

            public RenderStateBuilder setInstanceId(int instanceId) {
                state.instanceId = instanceId;
                return this;
            }

            public RenderState build() {
                return state;
            }
        }
    }

    enum RenderFlag {
        VISIBLE,
        INTERACTIVE,
        LOW_BATTERY,
        ZOOMING;

        /**
         * Shared by every RenderState as its starting flags and as the reset target for
         * setRenderFlags(null); LOW_BATTERY and ZOOMING start off.
         */
        static final EnumSet<RenderFlag> defaultFlagSet = EnumSet.of(
            KContext.RenderFlag.VISIBLE,
            KContext.RenderFlag.INTERACTIVE);
    }
}

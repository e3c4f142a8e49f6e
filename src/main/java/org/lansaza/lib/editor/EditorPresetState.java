/*
 * Holds an immutable snapshot of the preset editor's status: a State value plus an optional
 * message, error, changed flag, preset file and preset name. Instances are made only through the
 * nested Builder, whose constructor takes the state and whose chained setters fill in the rest.
 * build() copies the builder's current values into a new object, so a builder can be reused after
 * building.
 */
package org.lansaza.lib.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KFile;

public class EditorPresetState {
    public enum State {
        READY,
        LOADING,
        SAVING,
        BG_SAVING,
        PRESET_LOADED,
        PRESET_SAVED,
        PRESET_AUTO_SAVED,
        ERROR
    }

    private final State state;
    private final String message;
    private final Throwable error;
    private final boolean changed;
    private final KFile preset;
    @Nullable
    private final String presetName;

    public Throwable getError() {
        return error;
    }

    public KFile getPreset() {
        return preset;
    }

    public String getMessage() {
        return message;
    }

    public State getState() {
        return state;
    }

    @Nullable
    public String getPresetName() {
        return presetName;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Copies each value from the builder through its static accessors, so later builder changes do
     * not affect this object.
     */
    private EditorPresetState(Builder builder) {
        this.state = Builder.getState(builder);
        this.message = Builder.getMessage(builder);
        this.error = Builder.getError(builder);
        this.changed = Builder.isChanged(builder);
        this.preset = Builder.getPreset(builder);
        this.presetName = Builder.getPresetName(builder);
    }

    /**
     * Defaults: message is empty, changed is false, and error, preset and presetName stay null
     * until set.
     */
    protected final static class Builder {
        private String message = "";
        private Throwable error = null;
        private boolean changed = false;
        private KFile preset = null;
        @Nullable
        private String presetName = null;
        private State state;

        /**
         * The state is the only value supplied at construction; every other field keeps its
         * default unless a setter is called.
         */
        public Builder(State state) {
            this.state = state;
        }

        static Throwable getError(Builder builder) {
            return builder.error;
        }

        static KFile getPreset(Builder builder) {
            return builder.preset;
        }

        static String getMessage(Builder builder) {
            return builder.message;
        }

        static boolean isChanged(Builder builder) {
            return builder.changed;
        }

        static State getState(Builder builder) {
            return builder.state;
        }

        static String getPresetName(Builder builder) {
            return builder.presetName;
        }

        /**
         * Each call returns a new instance reflecting the builder's values at that moment.
         */
        public EditorPresetState build() {
            return new EditorPresetState(this);
        }

        public Builder setError(Throwable error) {
            this.error = error;
            return this;
        }

        public Builder setPreset(KFile preset) {
            this.preset = preset;
            return this;
        }

        /**
         * The annotation marks null as not expected here, matching the empty-string default.
         */
        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setChanged(boolean changed) {
            this.changed = changed;
            return this;
        }

        public Builder setPresetName(@Nullable String presetName) {
            this.presetName = presetName;
            return this;
        }
    }
}

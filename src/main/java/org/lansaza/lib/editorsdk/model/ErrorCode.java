package org.lansaza.lib.editorsdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Error codes returned by the editor API.
 */
public enum ErrorCode {
    /** No preset is currently loaded in the editor */
    NO_PRESET_LOADED,
    /** Module with the specified ID was not found */
    MODULE_NOT_FOUND,
    /** Parent is not a layer */
    PARENT_NOT_A_LAYER,
    /** Unknown or invalid module type string */
    INVALID_MODULE_TYPE,
    /** Property key is not valid for the module/global type */
    INVALID_PROPERTY_KEY,
    /** Property value cannot be parsed to the expected type */
    INVALID_PROPERTY_VALUE,
    /** Invalid or missing argument */
    INVALID_ARGUMENT,
    /** Validation failed */
    VALIDATION_FAILED,
    /** Global with the specified key was not found */
    GLOBAL_NOT_FOUND,
    /** Global already exists */
    GLOBAL_ALREADY_EXISTS,
    /** Unexpected internal error */
    INTERNAL_ERROR;

    /**
     * Built once in declaration order. Inserting a code mid-list shifts the ordinals and list
     * positions of every later code.
     */
    private static final EnumEntries<ErrorCode> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ErrorCode> getEntries() {
        return ENTRIES;
    }
}

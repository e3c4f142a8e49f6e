package app.annotations;

/**
 * The modifiers an element can have.
 */
public enum Modifier {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering constants changes both.
     */
    PUBLIC,
    PROTECTED,
    PRIVATE,
    ABSTRACT,
    DEFAULT,
    STATIC,
    FINAL,
    TRANSIENT,
    VOLATILE,
    SYNCHRONIZED,
    NATIVE,
    STRICTFP

}

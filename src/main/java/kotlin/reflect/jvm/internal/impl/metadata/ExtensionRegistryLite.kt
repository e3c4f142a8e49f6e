/*
 * Creates an extension registry, applies the caller's registrations, and returns its unmodifiable
 * view.
 */
package kotlin.reflect.jvm.internal.impl.metadata

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

inline fun ExtensionRegistryLite(register: (ExtensionRegistryLite) -> Unit): ExtensionRegistryLite =
    ExtensionRegistryLite.newInstance().apply(register).unmodifiable

/*
 * Package-private interface that requires each implementer to supply a non-null string id.
 */
package org.lansaza.lib.iconpicker.data;

import org.jetbrains.annotations.NotNull;

interface IconDataItem {
    @NotNull String getId();
}

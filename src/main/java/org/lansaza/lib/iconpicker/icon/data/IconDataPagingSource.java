/*
 * Abstract Paging source that loads IconData items with Integer page keys; subclasses supply the
 * loading, and this class only adds a public STABLE constant of 8.
 */
package org.lansaza.lib.iconpicker.icon.data;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.paging.PagingSource;

import kotlin.jvm.JvmField;

import org.lansaza.feature.icons.IconData;

@StabilityInferred(parameters = 0)
public abstract class IconDataPagingSource extends PagingSource<Integer, IconData> {
    @JvmField
    public static final int STABLE = 8;
}

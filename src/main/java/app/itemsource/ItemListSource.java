/*
 * Supplies a list of DownloadItem entries through a single getter that is marked as never
 * returning null.
 */
package app.itemsource;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemListSource {

    @NotNull
    public List<DownloadItem> getItems();

}

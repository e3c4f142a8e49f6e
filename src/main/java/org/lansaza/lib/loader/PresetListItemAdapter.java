/*
 * Grid adapter for preset list items. It keeps every item it was given, plus a filtered subset
 * chosen by each item's matchesFilter for this adapter's mode and the current query, and binds
 * that subset to cards. Each bind sets the preview background, fills text and buttons, refills
 * them when the item's info arrives, and loads the package icon and thumbnail through Glide.
 * Clicks go to the item's menu or to the callbacks, and both item lists are guarded by the
 * filteredItems lock.
 */
package org.lansaza.lib.loader;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.b.s;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.config.BillingConfig;
import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.glide.GlideApp;
import org.lansaza.lib.loader.entry.PresetListItem;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;

public class PresetListItemAdapter extends RecyclerView.Adapter<PresetListItemAdapter.ViewHolder> {

    private static final String TAG = KLog.makeLogTag(PresetListItemAdapter.class);
    /**
     * Only these items are displayed, and applyFilter rebuilds them from allItems; this list is
     * also the lock for both lists.
     */
    private final ArrayList<PresetListItem> filteredItems = new ArrayList<>();
    /**
     * Copy of the last list passed to setItems, kept so that a new query can refilter without
     * reloading.
     */
    private final ArrayList<PresetListItem> allItems = new ArrayList<>();

    /**
     * One of the MODE constants, passed to each item's matchesFilter.
     */
    private final int mode;
    private String filterQuery;
    /**
     * Set only when the environment has preview backgrounds; otherwise bind uses backgroundColor.
     */
    private Drawable background;
    private Drawable menuIcon;
    private int backgroundColor;


    public static final int MODE_FEATURED = 0;
    public static final int MODE_EXPORTED = 1;
    public static final int MODE_INSTALLED = 2;
    public static final int MODE_AUTOSAVED = 3;

    private PresetListCallbacks callbacks;


    public PresetListItemAdapter(Context context, int mode) {
        this.mode = mode;
        menuIcon = ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_dots_vertical, context);
        // Dark gray fill used when the environment has no preview background.
        backgroundColor = PreviewBg.DK_GRAY.getColor();
        if (KEnv.getEnvType().hasPreviewBackground()) {
            PreviewBg background = KEditorConfig.getInstance(context).getPreviewBg();
            if (background == PreviewBg.ALPHA) {
                this.background = new net.margaritov.preference.colorpicker.AlphaPatternDrawable(UnitHelper.dpToPx(5.0F, context));
            } else if (background == PreviewBg.WP && Permission.externalStoragePermission.hasAllPermissions(context)) {
                this.background = WallpaperManager.getInstance(context).peekFastDrawable();
            }
            // Any choice that produced no drawable, including a wallpaper without permission,
            // falls back to a plain fill of the chosen preview color.
            if (this.background == null) {
                this.background = new ColorDrawable(background.getColor());
            }
        }

    }

    public void setCallbacks(PresetListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Rebuilds the visible subset under the lock, then notifies outside it.
     */
    public void applyFilter() {
        synchronized (filteredItems) {
            filteredItems.clear();
            for (PresetListItem item : allItems) {
                if (item.matchesFilter(mode, filterQuery)) {
                    filteredItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(List<PresetListItem> items) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        synchronized (filteredItems) {
            allItems.clear();
            allItems.addAll(items);
        }
        applyFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kw_grid_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PresetListItem item;
        synchronized (filteredItems) {
            // The position indexes the filtered subset, not allItems.
            item = filteredItems.get(position);
        }
        holder.bind(item, menuIcon, callbacks, background, backgroundColor);
    }

    @Override
    public int getItemCount() {
        synchronized (filteredItems) {
            return filteredItems.size();
        }
    }

    public void setFilterQuery(String query) {
        // Refilters only when g_2.d returns false for the old and new query.
        if (!g_2.d((CharSequence) filterQuery, (CharSequence) query)) {
            filterQuery = query;
            applyFilter();
        }
    }

    /**
     * Holds one card's views plus the item and callbacks from its latest bind, which onClick uses.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView title;
        private final TextView description;
        private final ImageView preview;
        private final ImageView menuButton;
        private final View proOnly;
        private final ImageView pkgIcon;
        private final TextView pkgTitle;
        private final TextView pkgDesc;
        private final View titleFrame;
        private final View previewFrame;

        private PresetListCallbacks callbacks;
        private PresetListItem item;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            preview = (ImageView) view.findViewById(R.id.preview);
            menuButton = (ImageView) view.findViewById(R.id.btn_menu);
            proOnly = view.findViewById(R.id.pro_only);
            pkgIcon = (ImageView) view.findViewById(R.id.pkg_icon);
            pkgTitle = (TextView) view.findViewById(R.id.pkg_title);
            pkgDesc = (TextView) view.findViewById(R.id.pkg_desc);
            titleFrame = view.findViewById(R.id.title_frame);
            previewFrame = view.findViewById(R.id.preview_frame);
        }

        /**
         * Hides the view when the text is null or empty but never makes it visible, so callers
         * must set visibility first when an earlier bind may have hidden the view.
         */
        private static void setTextOrHide(TextView view, String text) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        public void bind(PresetListItem item, Drawable menuIcon, PresetListCallbacks callbacks,
                Drawable background, int backgroundColor) {
            this.callbacks = callbacks;
            this.item = item;

            // A non-zero priority is used as the preview's background color, overriding the
            // configured background.
            if (item.getPriority() != 0) {
                preview.setBackgroundColor(item.getPriority());
            } else if (KEnv.getEnvType().hasPreviewBackground()) {
                preview.setBackground(background);
            } else {
                preview.setBackgroundColor(backgroundColor);
            }
            // Fills the card now, then again with the same item and icon when the item reports
            // that its info has loaded.
            refreshItem(item, menuIcon);
            item.loadInfo(() -> refreshItem(item, menuIcon));
            GlideApp.with(itemView.getContext())
                    .asBitmap()
                    .a(false)
                    .a(s.b)
                    .load(item.getIconPath())
                    .into(pkgIcon);

            // Transparent placeholder sized from the stored item dimensions, so the staggered grid
            // can reserve the card's shape before the thumbnail loads; a missing or zero size
            // becomes 1.
            Drawable emptyDrawable = new ColorDrawable(0);
            // The stored height becomes the right edge and the stored width the bottom, matching
            // setResource, which stores the bitmap's width as height: a 300x500 thumbnail is
            // stored as height 300 and width 500, and gives bounds 0,0,300,500 on the next bind.
            emptyDrawable.setBounds(0, 0,
                    item.getHeight() > 0 ? item.getHeight() : 1,
                    item.getWidth() > 0 ? item.getWidth() : 1);
            preview.setImageDrawable(emptyDrawable);
            GlideApp.with(itemView.getContext())
                    .asBitmap()
                    .a(emptyDrawable)
                    .b_5()
                    .load(item.getThumbnailPath())
                    .into(new BitmapImageViewTarget(preview) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            // Records the loaded bitmap's size on the item the holder currently
                            // shows, for the placeholder of later binds.
                            if (resource != null && ViewHolder.this.item != null) {
                                ViewHolder.this.item.setHeight(resource.getWidth());
                                ViewHolder.this.item.setWidth(resource.getHeight());
                            }
                        }
                    });
        }

        public void refreshItem(PresetListItem item, Drawable menuIcon) {
            BillingConfig billingConfig = BillingConfig.Companion.getInstance(itemView.getContext());
            // The pro badge appears only on featured items when the user lacks pro.
            setProOnlyVisible(item.isFeatured() && !billingConfig.isPro());
            // Container items hide the title, preview and description frames.
            setDetailsVisible(item.isContainer());
            setTitleInfo(item.getCategory(), item.getAuthor());
            setPackageInfo(item.getTitle(), item.getSubtitle());
            // Only file items get the menu button, which uses this holder as its click listener.
            setMenuButton(item.isFile(), menuIcon);
        }

        public void setProOnlyVisible(boolean visible) {
            this.proOnly.setVisibility(visible ? View.VISIBLE: View.GONE);
        }

        public void setDetailsVisible(boolean visible) {
            this.titleFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
            this.previewFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
            this.description.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        public void setPackageInfo(String title, String desc) {
            // Reset to visible first, because setTextOrHide can only hide and a recycled holder
            // may carry a hide from an earlier bind.
            pkgTitle.setVisibility(View.VISIBLE);
            pkgDesc.setVisibility(View.VISIBLE);
            setTextOrHide(pkgTitle, title);
            setTextOrHide(pkgDesc, desc);
        }

        public void setTitleInfo(String title, String desc) {
            this.title.setText(title);
            // The description's visibility was set by setDetailsVisible earlier in refreshItem, so
            // an empty author can still hide it here.
            setTextOrHide(description, desc);
        }

        public void setMenuButton(boolean visible, Drawable menuIcon) {
            if (visible) {
                this.menuButton.setVisibility(View.VISIBLE);
                this.menuButton.setImageDrawable(menuIcon);
                this.menuButton.setOnClickListener(this);
            } else {
                this.menuButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The menu button and the whole card share this listener and are told apart by view
            // id.
            if (v.getId() == R.id.btn_menu) {
                if (item != null) {
                    item.showMenu(v, callbacks);
                    return;
                }
            }
            // A menu click with no item bound falls through to here and, since item is null, is
            // only logged.
            if (callbacks != null && item != null) {
                callbacks.onItemClick(item);
                return;
            }
            KLog.w(TAG, "Unhandled touch on view: "  + v);
        }

    }


}

/*
 * An IntroSlide that adds an icon above the base slide's text. onCreateView inflates the base
 * layout, fills its content_high container with the icon layout and makes that container visible.
 * onViewCreated then sets the ImageView from getIconDrawable. That method rebuilds an
 * IconicsDrawable from the icon name the Builder stored in the arguments bundle. Because the icon
 * travels only as a name string, it survives fragment re-creation along with the other arguments.
 */
package org.lansaza.lib.editor.intro;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.R;

public class IconIntroSlide extends IntroSlide {

    protected static final String ARG_ICON = "icon";

    /**
     * Empty constructor the framework uses when re-creating the fragment; content then comes from
     * the restored arguments.
     */
    public IconIntroSlide() {
    }

    @SuppressLint("ValidFragment")
    public IconIntroSlide(Builder builder) {
        super(builder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Skips the icon container if the base class produced no view.
        if (view != null) {
            inflater.inflate(R.layout.kw_intro_drawable, (ViewGroup) view.findViewById(R.id.content_high), true);
            view.findViewById(R.id.content_high).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getIconDrawable() != null) {
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getIconDrawable());
        }
    }

    @Nullable
    protected Drawable getIconDrawable() {
        // A missing or empty name yields null, and onViewCreated leaves the ImageView as the
        // layout defines it.
        final String iconId = getArguments().getString(ARG_ICON);
        IconicsDrawable drawable = null;
        if (!TextUtils.isEmpty(iconId)) {
            drawable = new IconicsDrawable(getContext(), iconId);
            drawable.colorRes(R.color.kustom_intro_icon);
        }
        return drawable;
    }

    public static class Builder extends IntroSlide.Builder {

        private String icon;

        public Builder(String title, String desc) {
            super(title, desc);
        }

        public Builder setIcon(IIcon icon) {
            // Only the icon's name is kept; getIconDrawable later hands it back to IconicsDrawable
            // to rebuild the glyph.
            this.icon = icon.getName();
            return this;
        }

        @Override
        protected Bundle getArguments() {
            Bundle bundle = super.getArguments();
            // Stays null when setIcon was never called, which makes the slide show no icon.
            bundle.putString(ARG_ICON, icon);
            return bundle;
        }

        @Override
        public IconIntroSlide build() {
            return new IconIntroSlide(this);
        }
    }
}

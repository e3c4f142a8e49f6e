package app.items;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.w_2;

import com.mikepenz.fastadapter.k_2;
import com.mikepenz.iconics.typeface.b_2;

import holder.ConfigUtils;
import holder.JsonSerializer;

/**
 * The rich item has icon, name and email.
 */
public interface RichItem<T> extends k_2<T> {

    /**
     * Gets the icon state.
     *
     * @return the icon state.
     */
    JsonSerializer getIcon();

    /**
     * Sets the text state.
     *
     * @param text the text to set.
     * @return the same instance for chaining.
     */
    T withDescription(CharSequence text);

    /**
     * Sets the icon as uri.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withUri(Uri iconHolder);

    /**
     * Sets the icon as drawable.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withDrawable(Drawable iconHolder);

    /**
     * Sets the icon as bitmap.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withBitmap(Bitmap iconHolder);

    /**
     * Sets the icon.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withIcon(b_2 iconHolder);

    /**
     * Sets the title by resource id.
     *
     * @param textId the resource id to set.
     * @return the same instance for chaining.
     */
    T withTitleRes(@w_2 int textId);

    /**
     * Sets if the item is selected.
     *
     * @param selected the selection state to set.
     * @return the same instance for chaining.
     */
    T withSelected(boolean selected);

    /**
     * Gets the name state.
     *
     * @return the name state.
     */
    ConfigUtils getName();

    /**
     * Gets the email state.
     *
     * @return the email state.
     */
    ConfigUtils getEmail();

    /**
     * Sets the address.
     *
     * @return the same instance for chaining.
     */
    T withAddress(String textId);

    /**
     * Sets the subtitle.
     *
     * @return the same instance for chaining.
     */
    T withSubtitle(String textId);

    /**
     * This matches the signature in Selectable, as withSelected does. getName matches NamedItem,
     * and getIcon, withDrawable and withIcon match IconHolder. One class can therefore implement
     * these interfaces together with a single method for each shared signature. That method should
     * return the state last set through withSelected.
     */
    boolean isSelected();
}

/*
 * Builds a one-row toolbar with an icon and a title, placed below the status bar. The icon
 * resource is loaded through `ResourcesCompat`, drawn at its intrinsic size into an ARGB bitmap,
 * and shown at 24dp. If the drawable comes back null, only the title is drawn. The defaults are
 * the app name and the launcher mipmap, which the preview renders inside `AppTheme`.
 */
package org.lansaza.lib.theme.widgets

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import res.R

@Composable
fun MicroToolbar(
    modifier: Modifier = Modifier,
    title: String = stringResource(id = R.string.app_name),
    style: TextStyle = KustomTheme.typography.toolbarTitle,
    @DrawableRes icon: Int = R.mipmap.ic_launcher
) {
    val context = LocalContext.current
    // The theme argument is null, so no theme is applied when the drawable is loaded. A null
    // result skips the icon below.
    val iconDrawable = ResourcesCompat.getDrawable(context.resources, icon, null)
    // The status-bar inset is applied first, so the theme padding is added inside it rather than
    // overlapping the status bar.
    Row(
        modifier = modifier
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(
                horizontal = KustomTheme.dims.activityHorizontalPadding,
                vertical = KustomTheme.dims.contentPadding
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Render the drawable into a bitmap so any drawable type can be shown as an image
        iconDrawable?.let {
            // `createBitmap` needs a positive width and height. A drawable that reports -1 for its
            // intrinsic size makes this call throw.
            val bitmap = Bitmap.createBitmap(
                it.intrinsicWidth,
                it.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // A drawable draws into its bounds, so they are set to the full canvas. For example, a
            // 192×192 icon fills the whole 192×192 bitmap, which `Image` then scales down to 24dp.
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
            // The null content description marks the icon as decorative, leaving the title text to
            // carry the meaning.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
        }
        // The 16dp start padding separates the title from the icon, and it still applies when no
        // icon is drawn.
        Text(
            text = title,
            modifier = Modifier.padding(start = 16.dp),
            style = style,
        )
    }
}


/**
 * The preview relies on every default, so it shows the app name beside the launcher icon.
 */
@Preview(showBackground = false)
@Composable
fun MicroToolbarPreview() {
    AppTheme {
        MicroToolbar()
    }
}

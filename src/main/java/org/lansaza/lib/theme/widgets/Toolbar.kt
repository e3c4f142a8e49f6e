/*
 * Draws a single-row header of an optional 24dp icon followed by a title, padded below the status
 * bar. The icon resource is rasterized into a bitmap at its intrinsic size and then shown as an
 * image. If no drawable can be loaded, only the title appears. Defaults come from app resources
 * and AppTheme.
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
import app.R
import org.lansaza.lib.theme.AppTheme

/**
 * A small toolbar showing an icon followed by a title
 */
@Composable
public fun MicroToolbar(
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.app_name),
    textStyle: TextStyle = AppTheme.typography.title,
    @DrawableRes icon: Int = R.mipmap.ic_launcher
) {
    // Insets padding is applied before the theme padding, so the theme spacing starts below the
    // status bar.
    Row(
        modifier = modifier
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(
                horizontal = AppTheme.dims.activityHorizontalPadding,
                vertical = AppTheme.dims.itemPadding
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val drawable = ResourcesCompat.getDrawable(LocalContext.current.resources, icon, null)
        // When this is null the icon is skipped, but the title keeps its 16dp start padding.
        if (drawable != null) {
            // Render the drawable into a bitmap so adaptive icons can be shown as an image
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // A drawable's bounds start empty, so without this call nothing would be drawn into
            // the bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            // The bitmap keeps its intrinsic pixel size and is scaled into 24dp here.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        Text(
            text = title,
            modifier = Modifier.padding(start = 16.dp),
            style = textStyle
        )
    }
}

/**
 * Wraps the toolbar in AppTheme so its theme-based defaults resolve.
 */
@Preview(showBackground = false)
@Composable
public fun MicroToolbarPreview() {
    AppTheme {
        MicroToolbar()
    }
}

package graphics

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/** Dims a loader preview drawn over a dark background (tinted variants). */
@JvmField
val PreviewColorFilter = PorterDuffColorFilter(Color.argb(64, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)

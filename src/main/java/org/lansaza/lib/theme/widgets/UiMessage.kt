package org.lansaza.lib.theme.widgets

import android.content.Context
import androidx.annotation.StringRes
import java.util.UUID

/**
 * A message a screen shows once (ErrorSnackBar); [id] names it when it is dismissed. The text is
 * [message], or the string [messageRes] when no text is given.
 */
data class UiMessage(
    val message: String? = null,
    @StringRes val messageRes: Int = 0,
    val id: Long = UUID.randomUUID().mostSignificantBits,
) {
    fun resolveMessage(context: Context): String =
        message ?: if (messageRes != 0) context.getString(messageRes) else ""
}

/** A screen state carrying the messages still to be shown, oldest first. */
interface UiMessageState {
    val errorMessages: List<UiMessage>
}

/** A screen's view model that drops a message once it has been shown (ErrorSnackBar's dismiss). */
interface UiMessageHost {
    fun removeMessage(id: Long)
}

package org.lansaza.lib.utils

import android.content.Context

/**
 * Test helper: drops the instance each LazyValue holds, so the next get builds a new one on the
 * current test's Application (Robolectric makes one per test; the companions outlive it, with
 * observers registered on the earlier one). LazyValue drops its creator after the first create:
 * the creator is rebuilt from the held instance's one-Context constructor.
 */
fun resetLazyValues(vararg holders: LazyValue<*, *>) {
    val valueField = LazyValue::class.java.getDeclaredField("value").apply { isAccessible = true }
    val creatorField = LazyValue::class.java.getDeclaredField("creator").apply { isAccessible = true }
    for (holder in holders) {
        val held = valueField.get(holder) ?: continue
        val constructor = held.javaClass.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        creatorField.set(holder, { context: Context -> constructor.newInstance(context) })
        valueField.set(holder, null)
    }
}

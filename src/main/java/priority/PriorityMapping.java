/*
 * Holds a two-way table between Priority values and small integer codes, filled once in a static
 * block. Both lookups throw rather than return a default.
 */
package priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

/** PriorityMapping maps {@link Priority} values to integers. */
public final class PriorityMapping {
  private static SparseArray<Priority> valueToPriority = new SparseArray<>();
  private static HashMap<Priority, Integer> priorityToValue = new HashMap<>();

  static {
    // Codes are DEFAULT 0, VERY_LOW 1 and HIGHEST 2. The reverse table is derived from these
    // entries, so this is the one place to edit.
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);
    for (Priority key : priorityToValue.keySet()) {
      Integer value = priorityToValue.get(key);
      // HashMap iteration order is unspecified, but SparseArray.append handles keys that are not
      // ascending by falling back to a sorted insert.
      valueToPriority.append(value, key);
    }
  }

  /** gets value for {@link Priority} */
  public static int toValue(@NonNull Priority priority) {
    Integer value = priorityToValue.get(priority);
    // Also reached for null, since HashMap.get(null) finds no entry here.
    if (value == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return value;
  }

  /** gets {@link Priority} for value */
  @NonNull
  public static Priority fromValue(int value) {
    Priority priority = valueToPriority.get(value);
    if (priority == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return priority;
  }
}

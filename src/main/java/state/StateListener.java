package state;

import androidx.annotation.NonNull;

/** Listens to changes in state. */
public interface StateListener<StateT> {
  /**
   * Called with the new state value.
   *
   * @param state the new value for the state.
   */
  void onStateChanged(@NonNull StateT state);
}

/*
 * Helpers that add observers to an ObserverRegistry. One builds an ActionObserver from an entity,
 * a label, an icon resource and a callback. The other builds a ClassifiedObserver from an entity,
 * a TextClassification and an id.
 */
package app.state;

import android.view.textclassifier.TextClassification;

import androidx.annotation.w_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import observer.ActionEvent;
import observer.ActionObserver;
import observer.ClassifiedObserver;

public final class TextActionRegistrar {

    public static final void addAction(@NotNull ObserverRegistry observerRegistry, @NotNull Object entity, @NotNull String text, @w_2 int iconId, @NotNull Function1<? super ActionEvent, Unit> invoke) {

        observerRegistry.addObserver(new ActionObserver(entity, text, iconId, invoke));
    }

    // bit 4 of mask selects the default icon 0
    public static void addAction$default(ObserverRegistry registry, Object entity, String text, int icon, Function1 invoke, int mask, Object marker) {
        if ((mask & 4) != 0) {
            icon = 0;
        }

        // Other mask bits and the marker are ignored; for example, mask 4 with icon 7 registers
        // icon 0, while mask 0 keeps 7.
        addAction(registry, entity, text, icon, invoke);
    }

    public static final void addClassifiedAction(@NotNull ObserverRegistry $this$addClassifiedAction, @NotNull Object entity, @NotNull TextClassification classification, int id) {
        $this$addClassifiedAction.addObserver(new ClassifiedObserver(entity, classification, id));
    }

}

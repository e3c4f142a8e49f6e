package app.state;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import observer.Observer;
import observer.ObserverSet;
import observer.Sentinel;

/**
 * A registry of {@link Observer observers} and filters.
 */
@StabilityInferred(parameters = 0)
public final class ObserverRegistry {

    public static final int STABILITY = 8;

    /**
     * The list of observers added.
     */
    @NotNull
    private final MutableObjectList<Observer> observers = new MutableObjectList<>(0, 1, null);

    /**
     * The filters an observer has to pass to be collected.
     */
    @NotNull
    private final MutableObjectList<Function1<Observer, Boolean>> filters = new MutableObjectList<>(0, 1, null);

    /**
     * Adds an observer to the registry.
     *
     * @param observer the observer to add.
     */
    public final void addObserver(@NotNull Observer observer) {
        this.observers.a0(observer);
    }

    /**
     * Adds a filter to the registry.
     *
     * @param filter the filter.
     */
    public final void addFilter(@NotNull Function1<? super Observer, Boolean> filter) {
        // This cast holds because a filter that accepts any supertype of Observer can be invoked
        // with an Observer.
        this.filters.a0((Function1<Observer, Boolean>) filter);
    }

    /**
     * Collects the registered observers that pass all filters into an {@link ObserverSet}.
     * Sentinels at the start and at the end are dropped and a sentinel directly following
     * another one is skipped.
     *
     * @return the observer set.
     */
    @NotNull
    public final ObserverSet collectObservers() {
        MutableObjectList<Observer> onlyObservers = new MutableObjectList<>(0, 1, null);
        ObjectList<Observer> observerList = this.observers;
        Object[] content = observerList.a;
        int size = observerList.b;
        // Stays true only until the first non-sentinel entry, even one a filter rejects.
        boolean leading = true;
        // Holds the last collected entry, not the last one seen. Example: S, A, S, B (rejected),
        // S, C gives A, S, C.
        Observer previous = null;
        for (int index = 0; index < size; index++) {
            Observer observer = (Observer) content[index];
            // sentinels at the start are skipped
            if (!leading || observer != Sentinel.INSTANCE) {
                rejected:
                {
                    if (!SentinelUtils.isSentinel(observer) || !SentinelUtils.isSentinel(previous)) {
                        // Sentinels bypass the filters. Filters run in the order added and stop at
                        // the first false. With no filters, every observer passes.
                        if (!SentinelUtils.isSentinel(observer)) {
                            ObjectList<Function1<Observer, Boolean>> filterList = this.filters;
                            Object[] filterContent = filterList.a;
                            int filterCount = filterList.b;
                            for (int filterIndex = 0; filterIndex < filterCount; filterIndex++) {
                                if (!((Function1<Observer, Boolean>) filterContent[filterIndex]).invoke(observer)) {
                                    break rejected;
                                }
                            }
                        }
                        onlyObservers.a0(observer);
                        leading = false;
                        previous = observer;
                        continue;
                    }
                }
                leading = false;
            }
        }

        // a trailing sentinel is dropped
        if (SentinelUtils.isSentinel((Observer) (!onlyObservers.H() ? onlyObservers.a[onlyObservers.b - 1] : null))) {
            onlyObservers.J0(onlyObservers.b - 1);
        }

        return new ObserverSet(onlyObservers.c());
    }

    /**
     * Adds a {@link Sentinel} to the registered observers.
     */
    public final void reset() {
        // Several resets with no observer between them collapse into one sentinel when collecting.
        observers.a0(Sentinel.INSTANCE);
    }

}

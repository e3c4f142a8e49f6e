/*
 * Generic single-method supplier: get returns a T and takes no arguments.
 */
package di.component;

public interface Provider2<T> {
    T get();
}

/*
 * Supplies a value of type T on demand through its single provide method.
 */
package org.lansaza.lib.taskqueue;

public interface TaskProvider<T> {

    T provide();
}

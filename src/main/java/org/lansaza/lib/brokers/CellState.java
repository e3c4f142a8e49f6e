/*
 * Enumerates six cell states, with OFF as ordinal zero and DATAROAMING last.
 */
package org.lansaza.lib.brokers;

public enum CellState {
    OFF,
    AIRPLANE,
    ON,
    DATA,
    ROAMING,
    DATAROAMING
}

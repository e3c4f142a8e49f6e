/*
 * Base for visualizer stream items; timestamp defaults to creation time in milliseconds.
 */
package org.lansaza.lib.visualizer

abstract class VisualizerSample(val timestamp: Long = System.currentTimeMillis()) {
}

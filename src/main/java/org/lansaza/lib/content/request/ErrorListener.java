/*
 * Callback interface that receives an exception when a failure is reported.
 */
package org.lansaza.lib.content.request;

public interface ErrorListener {

    void onError(Exception e);
}

/*
 * Captures the generic type of a map from string keys to LauncherInfo values, for Gson
 * deserialization.
 */
package org.lansaza.lib.remoteconfig;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import app.config.LauncherInfo;

final public class ConfigMapToken extends TypeToken<Map<String, ? extends LauncherInfo>> {

    ConfigMapToken() {
    }

}

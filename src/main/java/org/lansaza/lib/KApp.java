package org.lansaza.lib;

/**
 * The program's {@link android.app.Application}, named in the manifest: the start chain runs in
 * {@link KustomApplication} and {@link BaseApplication}.
 */
public class KApp extends BaseApplication {
}

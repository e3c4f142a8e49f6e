/*
 * Declares an empty final class implementing the generic interface b_2 for KEngineApp.
 */
package org.lansaza.lib;

import c.b_2;

public final class KEngineApp_MembersInjector implements b_2<KEngineApp> {}

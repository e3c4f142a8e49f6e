/*
 * Declares an empty final class implementing the generic interface b_2 for KApp.
 */
package org.lansaza.lib;

import c.b_2;

public final class KApp_MembersInjector implements b_2<KApp> {}

/*
 * Declares an empty package-private final class with no members.
 */
package com.google.android.gms.auth.api.identity;

final class f_2 {
}

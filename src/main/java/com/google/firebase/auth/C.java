/*
 * Declares an empty package-private final class with no members or behavior.
 */
package com.google.firebase.auth;

final class C {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package sk.dorvaro.ccalc;

public final class Manifest {}

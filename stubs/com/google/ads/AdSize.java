/*
 * Stand-in for the legacy AdMob SDK's banner size (com.google.ads.AdSize), which no registry
 * serves; only the members the code calls.
 */
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}

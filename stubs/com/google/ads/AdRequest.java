/*
 * Stand-in for the legacy AdMob SDK's ad request (com.google.ads.AdRequest), which no registry
 * serves; it carries nothing.
 */
package com.google.ads;

public class AdRequest {

    public AdRequest() {}
}

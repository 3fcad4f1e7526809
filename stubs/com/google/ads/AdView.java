/*
 * Stand-in for the legacy AdMob SDK's banner (com.google.ads.AdView), which no registry serves.
 * An ad service is not rebuilt: the view stays empty and never fills.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    /** Loads nothing: no ad is ever delivered. */
    public void loadAd(AdRequest request) {}
}

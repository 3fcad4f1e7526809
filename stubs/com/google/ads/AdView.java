/*
 * Stand-in for the legacy AdMob SDK's banner (com.google.ads.AdView), which no registry serves.
 * An ad service is not rebuilt: the banner is a layout that stays empty (no height) and never fills.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    /** Loads nothing: no ad is ever delivered. */
    public void loadAd(AdRequest request) {}
}

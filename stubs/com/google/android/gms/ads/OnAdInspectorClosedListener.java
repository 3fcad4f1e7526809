// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (see MobileAds).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}

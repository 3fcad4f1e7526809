// Stand-in for Google Mobile Ads' banner view AdView (see MobileAds): an empty view, ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}

// Stand-in for the IronSource mediation SDK (not served): the activity lifecycle calls it takes do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}

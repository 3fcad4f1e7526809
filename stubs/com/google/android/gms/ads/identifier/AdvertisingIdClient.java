// Stand-in for Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient: the served
// client only asks the device's Google Play services, which is not there; this answers the id a
// device gives when the user has deleted it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

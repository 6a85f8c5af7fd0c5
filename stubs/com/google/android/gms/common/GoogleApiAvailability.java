// Stand-in for Google Play services' availability check: the services are available when their
// package is installed on the device; nothing can be installed from here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GoogleApiAvailability {
    private static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * Only logs here; Play services shows the user an install dialog.
     */
    public void makeGooglePlayServicesAvailable(Activity activity) {
        Log.w("GoogleApiAvailability", "Google Play services are missing and cannot be installed here");
    }
}

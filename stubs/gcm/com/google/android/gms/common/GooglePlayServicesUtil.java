// Stands in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not
// served): the stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}

// Stands in for com.google.android.gms.common.ConnectionResult (Google Play services, not served).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}

/*
 * Stand-in for Google Play services' LocationServices: the entry to the device's location service.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}

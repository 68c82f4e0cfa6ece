// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps.model;

/** An icon, kept as the id of the drawable it was made from. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

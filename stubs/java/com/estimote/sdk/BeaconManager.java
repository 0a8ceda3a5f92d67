/*
 * Stand-in for the beacon device SDK's BeaconManager (not served to this build, and there is no
 * beacon hardware here): the app only creates and holds one.
 */
package com.estimote.sdk;

import android.content.Context;

public class BeaconManager {

    private final Context context;

    public BeaconManager(Context context) {
        this.context = context;
    }
}

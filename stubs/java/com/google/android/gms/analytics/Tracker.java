/*
 * Stand-in for the analytics service's Tracker (not served to this build): it keeps the screen
 * name and logs each hit locally instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", propertyId + " " + screenName + " " + hit);
    }
}

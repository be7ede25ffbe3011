// Stand-in for the Flurry analytics SDK's FlurryAgent: events are written to the log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "Event " + eventId + " " + parameters);
    }
}

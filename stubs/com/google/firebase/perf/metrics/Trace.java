// Stand-in for firebase-perf's Trace: telemetry only; the one served firebase-perf version cannot
// be built here. Keeps its timing, attributes and metrics in memory and logs them on stop().
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private static final String TAG = "Trace";

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (startTime < 0) {
            return;
        }
        long duration = System.currentTimeMillis() - startTime;
        startTime = -1;
        Log.d(TAG, name + " " + duration + "ms attributes=" + attributes + " metrics=" + metrics);
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long current = metrics.get(metricName);
        metrics.put(metricName, (current == null ? 0 : current) + incrementBy);
    }
}

// Stand-in for the analytics service's tracker: it keeps the fields set and each hit sent, and
// sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void set(String key, String value)
    {
        fields.put(key, value);
    }

    public String get(String key)
    {
        return fields.get(key);
    }

    public void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    /** The hits sent so far, each with the fields that were set when it was sent. */
    public List<Map<String, String>> getSentHits()
    {
        return hits;
    }
}

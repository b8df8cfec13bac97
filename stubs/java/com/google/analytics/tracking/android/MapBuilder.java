// Stand-in for the analytics service's MapBuilder: builds the parameters of a hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView()
    {
        MapBuilder builder = new MapBuilder();
        builder.map.put("&t", "appview");
        return builder;
    }

    public MapBuilder set(String key, String value)
    {
        map.put(key, value);
        return this;
    }

    public Map<String, String> build()
    {
        return new HashMap<String, String>(map);
    }
}

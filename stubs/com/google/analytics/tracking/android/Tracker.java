/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android), which no
 * registry serves: it sends nothing over the network and keeps the fields set and the hits sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
  public final String trackingId;
  public final Map<String, String> fields = new HashMap<String, String>();
  public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void set(String key, String value) {
    fields.put(key, value);
  }

  public void send(Map<String, String> params) {
    Map<String, String> hit = new HashMap<String, String>(fields);
    hit.putAll(params);
    sent.add(hit);
  }
}

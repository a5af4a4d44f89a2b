/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves: the app's default Tracker, kept locally.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
  private static Tracker instance;

  public static synchronized Tracker getInstance(Context context) {
    if (instance == null) {
      instance = new Tracker(null);
    }
    return instance;
  }
}

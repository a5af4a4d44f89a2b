/*
 * Singleton that sends events through the Google Analytics library, plus a reflection helper that
 * looks up resource ids. getInstance creates the single instance once and then replaces its
 * trackingId on every call, so the most recent caller's id applies to every user. Each event uses
 * "appName:channelCode:active" as its category, along with the given action and a label prefixed
 * with eventPrefix.
 */
package com.brisato.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class AnalyticsTracker {
  private static AnalyticsTracker instance = null;

  /**
   * When non-null, it is set on the tracker as "&uid" before each send.
   */
  public String userId = null;
  /**
   * Prepended to every label; with its initial empty value, labels go out unchanged.
   */
  private String eventPrefix = "";
  
  private String trackingId = null;

  public String channelCode = "N0000";
  public String appName = "";
  
  private AnalyticsTracker() {
  }
  
  /**
   * Passing null switches sendEventWithValue back to the EasyTracker default tracker.
   */
  public static AnalyticsTracker getInstance(String tid) {
    if (instance == null) {
      instance = new AnalyticsTracker();
    }
    instance.trackingId = tid;
    return instance;
  }
  /**
   * Searches the nested classes of the app package's R class for the one whose simple name equals
   * className, then reads its static int field variableName; for example, "id" and "close" read
   * R$id.close, and 0 is returned when no class or field matches.
   */
  @SuppressWarnings("unused")
  public static int getResourceId(Context context, String className, String variableName) {
    String p = context.getPackageName();

    Class c = null;
    int id = 0;
    try {
      Class[] classes = Class.forName(p + ".R").getClasses();
      
      for (int i = 0; i < classes.length; i++) {
        // A nested class's binary name looks like "pkg.R$drawable", so this split gives ["pkg.R",
        // "drawable"].
        String[] theClassName = classes[i].getName().split("\\$");
        if (theClassName[1].equals(className)) {
          c = classes[i];
          break;
        }
      }
      
      if (c != null) {
        // The field is static, so getInt ignores the object passed to it.
        id = c.getField(variableName).getInt(c);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

    return id;
  }
  
  public final void sendEvent(Context context, String action, String label) {
    sendEventWithValue(context, action, label, 0);
  }
  
  public final void sendEventWithValue(Context context, String action, String label, long value) {
    Tracker easyTracker = null;
    // With no tracking id, the EasyTracker configured for the context is used; otherwise a tracker
    // is looked up for that id.
    if (trackingId == null) {
      easyTracker = EasyTracker.getInstance(context);
    } else {
      easyTracker = GoogleAnalytics.getInstance(context).getTracker(trackingId);
    }
    
    if (easyTracker != null) {
      if (userId != null) {
        easyTracker.set("&uid", userId);
      }

      // the event value is always sent as 0
      Map<String,String> trackMap = MapBuilder.createEvent(
          appName + ":" + channelCode + ":active",
          action,
          eventPrefix + label,
          0L).build();
      easyTracker.send(trackMap);
    }
  }
  
}

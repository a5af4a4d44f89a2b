package com.brisato.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brisato.push.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private static Map<String, String> last(List<Map<String, String>> sent) {
    return sent.get(sent.size() - 1);
  }

  @Test
  public void eventsReachTheTrackerOfTheTrackingId() {
    AnalyticsTracker tracker = AnalyticsTracker.getInstance("UA-TEST-1");
    tracker.userId = "u1";
    tracker.appName = "game:5";
    tracker.channelCode = "C01";
    tracker.sendEvent(app, "active_push_sdk_game_start", "com.game");
    tracker.sendEventWithValue(app, "active_push_sdk_show_more", "com.game", 9);

    List<Map<String, String>> sent = GoogleAnalytics.getInstance(app).getTracker("UA-TEST-1").sent;
    assertEquals(2, sent.size());
    Map<String, String> expected = new HashMap<String, String>();
    expected.put("&uid", "u1");
    expected.put("&t", "event");
    expected.put("&ec", "game:5:C01:active");
    expected.put("&ea", "active_push_sdk_show_more");
    expected.put("&el", "com.game");
    expected.put("&ev", "0"); // the value is always sent as 0
    assertEquals(expected, last(sent));
  }

  @Test
  public void withoutATrackingIdEventsGoToTheDefaultTracker() {
    AnalyticsTracker tracker = AnalyticsTracker.getInstance(null);
    tracker.userId = null;
    tracker.sendEvent(app, "start", "label");
    assertEquals("start", last(EasyTracker.getInstance(app).sent).get("&ea"));
  }

  @Test
  public void getResourceIdFindsTheFieldInThePackagesR() {
    assertEquals(R.layout.more_games, AnalyticsTracker.getResourceId(app, "layout", "more_games"));
    assertEquals(R.id.dataloader_tip, AnalyticsTracker.getResourceId(app, "id", "dataloader_tip"));
    assertEquals(0, AnalyticsTracker.getResourceId(app, "layout", "absent"));
  }
}

package com.brisato.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    Logger.debugEnabled = false;
  }

  @Test
  public void configAppUtilsPrefsAndHasherDoTheirJobs() throws Exception {
    Field instance = Config.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null); // the singleton may have been made by another test
    Logger.debugEnabled = true;
    Config config = Config.getInstance(app);
    assertFalse(config.debugMode);
    assertFalse(Logger.debugEnabled); // is_debug=false from assets/brisato.properties
    assertEquals("N0000", config.channelCode);
    Map<String, String> expected = new HashMap<String, String>();
    expected.put("is_debug", "false");
    expected.put("channel_code", "N0000");
    assertEquals(expected, AppUtils.loadBrisatoProperties(app));

    assertEquals(1, AppUtils.getAppVersionCode(app));
    assertEquals(1, AppUtils.getPackageVersionCode(app, app.getPackageName()));

    PrefsHelper prefs = new PrefsHelper(app, "common_test");
    prefs.putString("s", "v");
    prefs.putInt("i", 3);
    prefs.putLong("l", 4L);
    PrefsHelper again = new PrefsHelper(app, "common_test");
    assertEquals("v", again.getString("s"));
    assertEquals(3, again.getInt("i"));
    assertEquals(4L, again.getLong("l"));

    File f = tmp.newFile();
    Files.write(f.toPath(), "abc".getBytes("UTF-8"));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHasher.computeFileMd5(f));
  }

  @Test
  public void missingValuesFallBackToTheirDefaults() throws Exception {
    assertTrue(AppUtils.loadProperties(app, "absent.properties").isEmpty());
    assertEquals(-1, AppUtils.getPackageVersionCode(app, "com.example.absent"));
    assertEquals(-1, AppUtils.getPackageVersionCode(app, null));

    PrefsHelper prefs = new PrefsHelper(app, "common_test_defaults");
    prefs.putString("s", "v");
    prefs.clearAll();
    assertNull(prefs.getString("s"));
    assertEquals(-1, prefs.getInt("i"));
    assertEquals(-1L, prefs.getLong("l"));

    assertEquals("", FileHasher.computeFileMd5(tmp.getRoot()));
  }

  @Test
  public void daytimeIsTheGivenHours() {
    assertTrue(AppUtils.isDaytime(0, 24));
    assertFalse(AppUtils.isDaytime(0, 0));
  }

  @Test
  public void languageCodeIsThreeForNonChineseLocales() {
    assertEquals(3, AppUtils.getLanguageCode(app));
    assertEquals(1, AppUtils.getLanguageCode(null));
  }

  @Test
  @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
  public void languageCodeIsOneForChinese() {
    assertEquals(1, AppUtils.getLanguageCode(app));
  }
}

/*
 * Stateless static helpers for reading key=value asset files into a map, checking an hour window
 * on the local clock, reading package version codes and mapping the locale to a numeric language
 * code. Each helper falls back to a default (an empty map, false or -1) instead of throwing when
 * its input is missing.
 */
package com.brisato.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

public final class AppUtils {

  private final static String mExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
  
  public static int getSdkInt() {
    return Build.VERSION.SDK_INT;
  }
  
  /**
   * Returns an empty map when the asset can't be opened, and keeps every pair read so far if
   * reading fails partway through.
   */
  public static Map<String, String> loadProperties(Context mContext, String filename) {
    Map<String, String> commConfig = new Hashtable<String, String>();
    InputStream inputStream = null;

    try {
      inputStream = mContext.getAssets().open(filename);
      if (inputStream == null) {
        return commConfig;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return commConfig;
    }
    
    BufferedReader buf = new BufferedReader(new InputStreamReader(inputStream));
    
    try {
      while (true) {
        String line = buf.readLine();
        if (line != null) {
          // Only the text between the first and second '=' is kept, so "a=b=c" stores a→"b"; lines
          // with no '=' or an empty value are skipped, and a repeated key keeps its last value.
          String[] ps = line.split("=");
          if (ps.length < 2) {
            continue;
          }
          String item = ps[0].trim();
          String value = ps[1].trim();
          if (value.length() != 0) {
            commConfig.put(item, value);
          }
        } else {
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // Closing the BufferedReader also closes the asset stream it wraps.
        buf.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return commConfig;
  }
  
  public static Map<String, String> loadBrisatoProperties(Context mContext) {
    return loadProperties(mContext, "brisato.properties");
  }
  
  /**
   * The window is half-open in local time: with 8 and 20, hours 8 through 19 return true and hour
   * 20 returns false; a start later than the end, such as 22 and 6, never matches.
   */
  public static boolean isDaytime(int startHour, int endHour) {
    boolean result = false;
    Calendar cal = Calendar.getInstance();
    int currentHour = cal.get(Calendar.HOUR_OF_DAY);

    if ((currentHour >= startHour) && (currentHour < endHour)) {
      result = true;
    }
    return result;
  }
  
  /**
   * Returns -1 when either argument is null or the package is not installed.
   */
  public static int getPackageVersionCode(Context ctx, String packageName) {
    int result = -1;
    
    if ((packageName != null) && (ctx != null)) {
      PackageManager packageManager = ctx.getPackageManager();
      try {
        PackageInfo info = packageManager.getPackageInfo(packageName, 0);
        result = info.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        Logger.logVerbose("Brisato Utils", "not found " + packageName);
      }
    }
    
    return result;
  }
  
  /**
   * Returns -1 for a null context or a failed lookup.
   */
  public static int getAppVersionCode(Context context) {
    int versionCode = -1;
    
    if (context != null) {
      try {
        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    
    return versionCode;
  }
  
  // 1 for Chinese (also when no context is given), 3 for any other language
  public static int getLanguageCode(Context ctx) {
    int result = 1;
    
    if (ctx != null) {
      String appLanguage = ctx.getResources().getConfiguration().locale.getLanguage();
      if (appLanguage == null || !appLanguage.startsWith("zh")) {
        result = 3;
      }
    }
    
    return result;
  }
}

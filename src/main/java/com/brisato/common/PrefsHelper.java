/*
 * Wraps one named SharedPreferences file. On API 11 and later the file opens with
 * MODE_MULTI_PROCESS, otherwise with MODE_PRIVATE. With a null context, prefs stays null, so every
 * getter returns its default (null or -1) and every setter does nothing.
 */
package com.brisato.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class PrefsHelper {

  private SharedPreferences prefs;
  private Context mContext;
  private String prefsName = "pref_base";
  
  public PrefsHelper(Context ctx, String prefsName) {
    if (ctx != null) {
      mContext = ctx;
      this.prefsName = prefsName;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        prefs = mContext.getSharedPreferences(this.prefsName, Context.MODE_MULTI_PROCESS);
      } else {
        prefs = mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
      }
    }
  }
  
	public final String getString(String key) {
	  String result = null;
	  
	  if (prefs != null) {
      result = prefs.getString(key, null);
    }
	  
		return result;
	}
	
	public final int getInt(String key) {
	  // A stored -1 can't be told apart from a missing key.
	  int result = -1;
    
    if (prefs != null) {
      result = prefs.getInt(key, -1);
    }
    
    return result;
	}
	
	public final long getLong(String key) {
	  long result = -1;
    
    if (prefs != null) {
      result = prefs.getLong(key, -1);
    }
    
    return result;
	}
	
	public final void putInt(String key, int value) {
	  if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(key, value);
	    // commit writes to disk synchronously on the calling thread before returning.
	    editor.commit();
	  }
	}
	
	public final void putLong(String key, long value) {
	  if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong(key, value);
	    editor.commit();
	  }
	}
	
	public final void clearAll() {
	  if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.clear();
	    editor.commit();
	    editor.apply();
	  }
	}
	
	public final void putString(String key, String value) {
	  if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      editor.commit();
      editor.apply();
	  }
	}
}

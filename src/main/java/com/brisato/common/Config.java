/*
 * Process-wide settings read once from the brisato.properties asset. The first getInstance call
 * builds the instance, and the context passed on later calls is ignored; if that first context is
 * null, the defaults stay for the life of the process. The is_debug key also turns Logger output
 * on or off.
 */
package com.brisato.common;

import android.content.Context;

import java.util.Map;

public final class Config {

	public boolean debugMode = false;
	public String channelCode = "N0000";
	
	private Config(Context ctx) {
	    if (ctx != null) {
  	    Map<String, String> config = AppUtils.loadBrisatoProperties(ctx);
  	    
  	    String valRead;
  	    
  	    if (config.containsKey("is_debug")) {
          valRead = config.get("is_debug");
          // parseBoolean is true only for "true" in any letter case, and any other text gives
          // false.
          boolean debug = Boolean.parseBoolean(valRead);
          
          debugMode = debug;
          
          // Logger is switched before logging so that this line appears when debug is true.
          Logger.debugEnabled = debugMode;
          Logger.logVerbose("Configuration", "CONFIG->DEBUG: " + debugMode);
        }
        
        if (config.containsKey("channel_code")) {
          valRead = config.get("channel_code");
          if (valRead == null) {
            valRead = "N0000";
          }
          channelCode = valRead;
          
          Logger.logVerbose("Configuration", "CONFIG->CHANNEL: " + channelCode);
        }	    
	    }

	}

	private static Config instance = null;
	
	/**
	 * Synchronized so that concurrent first calls can't build two instances.
	 */
	public synchronized static Config getInstance(Context ctx) {
	  if (instance == null) {
	    instance = new Config(ctx);
	  }
	  return instance;
	}
}

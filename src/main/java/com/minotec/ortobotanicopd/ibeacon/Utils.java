/*
 * Holds the log tag used by the scan callback's log line.
 */
package com.minotec.ortobotanicopd.ibeacon;

public class Utils {
	
	public static final String LOG_TAG = "easiBeacon";
}

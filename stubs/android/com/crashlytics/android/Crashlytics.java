/*
 * Stand-in for the Crashlytics crash reporter, a remote service not reached from here: a plain kit
 * that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}

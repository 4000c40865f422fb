// Stand-in for the Crashlytics crash-reporting kit, which can't be had here: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}

/*
 * Holds app-wide constants: a license key string, one product SKU string, and three distinct
 * integer codes for notch styles, numbered 0 to 2.
 */
package com.dalvilix.util.iphonenotch.lib.Utility;

public class Constants {

    public static final String APP_LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY";

    //SKU
    public static final String APP_SKU_PRO = "com.dalvilix.util.iphonenotch.pro";

    public static final int NOTCH_STYLE_IPHONE = 0;
    public static final int NOTCH_STYLE_ESSENTIAL = 1;
    public static final int NOTCH_STYLE_BLACK = 2;

}

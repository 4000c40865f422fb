/*
 * Wraps one SharedPreferences file with static helpers that save, read and remove boolean, long,
 * int, String and float values. The file is named by KEY_SHARED_PREFERENCES, and callers pass the
 * public KEY_* constants as preference ids. Each save or remove opens an editor, changes one key
 * and calls commit(), so the change is finished before the method returns. Reads fall back to
 * false, 0 or an empty string when a key is absent. Overloads that take a default return that
 * default instead.
 */
package com.dalvilix.util.iphonenotch.lib.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Silences the lint check that flags SharedPreferences editors; every editor created here is
 * committed in the same method.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceUtility {

    private static final String TAG = "PreferenceUtility";
    /**
     * Serves both as the preferences file name and as the prefix for every key below. Changing it
     * moves reads to a new, empty file and renames every key, so values saved earlier read back as
     * defaults.
     */
    private static final String KEY_SHARED_PREFERENCES = "COM_AFD_UTIL_IPHONENOTCH.PREF";

    /**
     * Each key is the file name plus a suffix, for example the file name followed by ".active". A
     * key's type is fixed by the save method used, and reading it with a getter for another type
     * throws ClassCastException.
     */
    public static final String KEY_ACTIVE = KEY_SHARED_PREFERENCES + ".active";
    public static final String KEY_FIRST_TIME = KEY_SHARED_PREFERENCES + ".KEY.firsttime";
    public static final String KEY_PREMIUM = KEY_SHARED_PREFERENCES + ".premium";
    public static final String KEY_AUTO_START = KEY_SHARED_PREFERENCES + ".autostart";
    public static final String KEY_NOTCH_STYLE = KEY_SHARED_PREFERENCES + ".notchstyle";

    /******************************************************************
     * Handles the Boolean Shared Preference storage and retrievals
     ******************************************************************/
    public static void saveBooleanInSharedPreferences(Context context,
                                                      String preferenceId, boolean value) {

        // MODE_PRIVATE limits the file to this app. Within one process, getSharedPreferences
        // returns the same cached instance for the same name, so every helper here shares one
        // in-memory map.
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceId, value);
        // commit() writes synchronously and returns whether the write succeeded. A read made right
        // after this method returns sees the new value.
        editor.commit();

    }

    public static boolean readBooleanFromSharedPreferences(Context context,
                                                           String preferenceId) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // An absent key yields false, so "never saved" and "saved false" look the same. Use the
        // overload with defaultReturn when that difference matters.
        return preferences.getBoolean(preferenceId, false);
    }

    public static boolean readBooleanFromMultiSharedPreferences(Context context,
                                                                String preferenceId) {

        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it, so a value written from a separate process is picked up here.
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(preferenceId, false);
    }

    /**
     * Returns defaultReturn only when the key is absent; a stored false still returns false.
     */
    public static boolean readBooleanFromSharedPreferences(Context context,
                                                           String preferenceId, boolean defaultReturn) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(preferenceId, defaultReturn);

    }

    /******************************************************************
     * Handles the Long Shared Preference storage and retrievals
     ******************************************************************/
    public static void saveLongInSharedPreferences(Context context,
                                                   String preferenceId, long value) {
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(preferenceId, value);
        editor.commit();
    }

    public static long readLongFromSharedPreferences(Context context,
                                                     String preferenceId) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // An absent key returns 0L.
        return preferences.getLong(preferenceId, 0);

    }

    public static long readLongFromSharedPreferences(Context context,
                                                     String preferenceId, long defValue) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong(preferenceId, defValue);

    }

    /**
     * After removal, reads return their defaults; for example, readIntFromSharedPreferences(ctx,
     * KEY_NOTCH_STYLE) then gives 0. Removing a key that is not stored changes nothing.
     */
    public static void removeFromSharedPreferences(Context context, String preferenceId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(preferenceId);
        editor.commit();
    }

    /******************************************************************
     * Handles the integer Shared Preference storage and retrievals
     ******************************************************************/
    public static void saveIntInSharedPreferences(Context context,
                                                  String preferenceId, int value) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceId, value);
        editor.commit();

    }

    public static int readIntFromSharedPreferences(Context context,
                                                   String preferenceId) {

        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // An absent key returns 0, the same value as NOTCH_STYLE_IPHONE, so an unset notch style
        // reads as that style.
        return preferences.getInt(preferenceId, 0);

    }

    public static int readIntFromSharedPreferences(Context context,
                                                   String preferenceId, int defReturn) {
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(preferenceId, defReturn);

    }

    /******************************************************************
     * Handles the String Shared Preference storage and retrievals
     ******************************************************************/
    public static void saveStringInSharedPreferences(Context context, String preferenceId, String value) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preferenceId, value);
        editor.commit();

    }

    public static String readStringFromSharedPreferences(Context context, String preferenceId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        // An absent key returns "" rather than null.
        return preferences.getString(preferenceId, "");

    }

    public static String readStringFromSharedPreferences(Context context, String preferenceId, String returnDefault) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        // returnDefault comes back unchanged when the key is absent, so passing null lets callers
        // detect a missing key.
        return preferences.getString(preferenceId, returnDefault);

    }

    /******************************************************************
     * Handles the Float Shared Preference storage and retrievals
     ******************************************************************/
    public static void saveFloatInSharedPreferences(Context context, String preferenceId, float value) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(preferenceId, value);
        editor.commit();

    }

    public static float readFloatFromSharedPreferences(Context context, String preferenceId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        // An absent key returns 0f.
        return preferences.getFloat(preferenceId, 0);

    }

}

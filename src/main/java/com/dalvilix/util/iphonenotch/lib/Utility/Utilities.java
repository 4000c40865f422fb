package com.dalvilix.util.iphonenotch.lib.Utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Utilities {

    /**
     * Retrieves the current packageName
     * @param context - context of the app
     * @return String containing the app package name
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Retrieves the current versionName
     *
     * @param context - context used for obtaining the manager
     * @return - Last known versionName or 0 if fetch fails
     */
    public static String getVersionName(Context context) {
        // If this app's own package lookup throws NameNotFoundException, "0" is returned instead.
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    /**
     * Checks if a package is currently installed
     * @param context - context used for obtaining the manager
     * @param targetPackage - package name to look up
     * @param versionNeeded - whether the version code should be appended
     * @return list holding 1 if installed (followed by the version code if requested), or 0 if not
     */
    public static ArrayList<Integer> isPackageExists(Context context, String targetPackage, boolean versionNeeded) {

        // Layout of the result: index 0 is 1 when installed or 0 when not, and index 1 holds
        // versionCode only when installed and versionNeeded is true. For example, an installed
        // package at version 42 with versionNeeded gives [1, 42], and a missing package gives [0].
        ArrayList<Integer> packageData = new ArrayList<Integer>();

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Any lookup that succeeds counts as installed, and the metadata fetched here is not
            // read.
            pi = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            packageData.add(1); //1 marks the package as installed

            if (versionNeeded)
                packageData.add(pi.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            packageData.add(0);//return 0 since package does not exist
        }

        return packageData;
    }
}

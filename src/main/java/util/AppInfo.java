/*
 * Reads static facts about the installed app and the platform: the comment stored in the installed
 * package's zip archive, the OS release, the default language, the version name and code, the
 * package name and whether the build is debuggable. The version lookups go through getPackageInfo,
 * and getPackageName asks isDebug whether to return a decoded constant or the real package name.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import decoder.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

public class AppInfo {
    /**
     * Opens the installed package file as a zip and returns its archive comment. Below KitKat, or
     * on an IOException, it falls through to the decoded fallback string, and try-with-resources
     * closes the zip on every path.
     */
    public static String getApkComment(Context context){
        File file = new File(context.getPackageCodePath());

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try (ZipFile zf = new ZipFile(file)) {
                    return zf.getComment();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return StringDecoder.decode(new byte[]{}, "");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context){
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context){
        // On API 28 and later it reads the long version code. The value then passes through a
        // string and Integer.parseInt, so it must fit in an int or parsing throws
        // NumberFormatException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode())) : Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
    }

    public static String getPackageName(Context context){
        return isDebug(context) ? StringDecoder.decode(new byte[]{}, "") : context.getPackageName();
    }

    public static PackageInfo getPackageInfo(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Stays null if the package manager cannot find the app's own package, and that null is
        // returned as is.
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static boolean isDebug(Context context) {
        // Tests the debuggable bit in the application flags, so the result is true only for builds
        // marked debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

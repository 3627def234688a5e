/*
 * Mutable value holder with getters and setters and no validation. getAppInfoSize is its only
 * logic and totals the bytes the descriptor takes when written out.
 */
package com.samsung.samm.data;

/**
 * Application information (type, package, class, URL, source path and time).
 */

public class AppInfo {
    /**
     * Values for appType; setAppType accepts any int without checking it against them.
     */
    public static final int APP_TYPE_NORMAL = 0;
    public static final int APP_TYPE_LAUNCHER = 1;

    private String className = null;
    private String packageName = null;
    private int appType = 0;
    private String srcPath = null;
    private String url = null;
    private long time = 0;

    public AppInfo() {
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppPackageName() {
        return packageName;
    }

    public void setAppPackageName(String new_packageName) {
        packageName = new_packageName;
    }

    public String getAppClassName() {
        return className;
    }

    public void setAppClassName(String new_className) {
        className = new_className;
    }

    public String getAppURL() {
        return url;
    }

    public void setAppURL(String new_URL) {
        url = new_URL;
    }

    public String getAppSrcPath() {
        return srcPath;
    }

    public void setAppSrcPath(String new_srcPath) {
        srcPath = new_srcPath;
    }

    public long getAppTime() {
        return time;
    }

    public void setAppTime(long newTime) {
        time = newTime;
    }

    public int getAppInfoSize() {
        // Fixed parts of 4 and 8 bytes are added to four strings; with all strings null the total
        // is 4 + 4*2 + 8 = 20, and a package name of "abc" adds 6 more.
        int size = 0;
        size += 4;
        size += getStringSize(packageName); // package name
        size += getStringSize(className); // class name
        size += getStringSize(url); // URL
        size += getStringSize(srcPath); // source path
        size += 8; // timestamp;
        return size;
    }

    // 2-byte length plus 2 bytes per character
    private int getStringSize(String str) {
        int size = 2;
        // A null string still costs its 2 length bytes, the same as an empty one; the count uses
        // String.length(), which gives UTF-16 code units.
        if (str != null) {
            size += str.length() * 2;
        }

        return size;
    }
}

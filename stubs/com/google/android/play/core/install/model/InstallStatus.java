/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): install status values. */
package com.google.android.play.core.install.model;

public class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;
}

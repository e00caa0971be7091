/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): the update screen's own result code. */
package com.google.android.play.core.install.model;

public class ActivityResult {
    /** Result code of the update screen when the update failed. */
    public static final int RESULT_IN_APP_UPDATE_FAILED = 1;
}

/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): hears the install state of a flexible update. */
package com.google.android.play.core.install;

@FunctionalInterface
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}

/* Stand-in for Play services' Task listener (Play services are the host, not rebuilt here): called once a Task completes. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

// Stand-in for Google Play services' cancellation token source (tasks library): cancel() marks
// the token cancelled once.
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private volatile boolean cancellationRequested;

    public void cancel() {
        cancellationRequested = true;
    }

    /**
     * The SDK asks getToken()'s token instead.
     */
    public boolean isCancellationRequested() {
        return cancellationRequested;
    }
}

// Stand-in for the Toutiao AppLog SDK's lifecycle-callback holder: keeps the registered tracker.
package app.tracking;

import android.app.Application;

public class TrackingState {
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
}

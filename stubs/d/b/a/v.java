// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the activity lifecycle tracker; ends pages on pause.
package d.b.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.tracking.PageTracker;
import app.tracking.TrackingState;

public class v implements Application.ActivityLifecycleCallbacks {
    public v(Object arg) {
        TrackingState.lifecycleCallbacks = this;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != null) {
            PageTracker.pausedHashes.add(activity.hashCode());
        }
        PageTracker.Page page = PageTracker.currentPage;
        if (page != null) {
            PageTracker.lastPage = page;
            PageTracker.currentPage = null;
        }
        Log.i("AppLog", "page end " + page + " (activity " + activity + ")");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

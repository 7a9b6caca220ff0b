/*
 * Passes the connected service's binder to a reader through a one-slot queue; a disconnection
 * leaves the queue unchanged.
 */
package cn.jiguang.z;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class GoogleServiceConnection implements ServiceConnection {
    public boolean a;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // Blocks while an earlier binder is still queued; an interruption or other error is
            // only logged.
            this.binderQueue.put(binder);
        } catch (Throwable e) {
            Log.e("GoogleSericeConnection", "service is connect e: " + e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

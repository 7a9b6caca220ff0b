// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.b): one background worker per kind.
package d.g.a.b;

import android.util.Log;

import d.g.a.a.i;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class b_2 {
    private static final Map<i, b_2> workers = new EnumMap<>(i.class);
    private final ScheduledExecutorService executor;

    private b_2(i kind) {
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "TrackingIO-" + kind);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized b_2 a(i kind) {
        return workers.computeIfAbsent(kind, b_2::new);
    }

    public void b(Runnable task) {
        Log.d("TrackingIO", "run " + task);
        executor.execute(guard(task));
    }

    public void c(Runnable task, long delayMillis) {
        Log.d("TrackingIO", "run " + task + " in " + delayMillis + " ms");
        executor.schedule(guard(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("TrackingIO", "task " + task + " failed", t);
            }
        };
    }
}

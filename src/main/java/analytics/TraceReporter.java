package analytics;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.net.HttpTask;
import app.sdk.net.NetExecutor;
import app.sdk.util.Logger;

/**
 * One shared instance, created on first use. Creation happens under the class lock, so only one is
 * ever built.
 */
public class TraceReporter {
    public static TraceReporter instance;

    public static synchronized TraceReporter getInstance() {
        if (instance == null) {
            instance = new TraceReporter();
        }
        return instance;
    }

    /**
     * Queues a request with this body on the shared executor and returns at once. The callback only
     * logs success or failure.
     */
    public void sendTrace(String body) {
        NetExecutor.executor.execute(new HttpTask(new HttpRequest("https://ads.tracker.example/trace/ocean"), body, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                Logger.info("AnalyticsReportUtil_analytics report success");
            }

            @Override
            public void onFailure(HttpRequest request, Exception exc) {
                Logger.info("AnalyticsReportUtil_analytics report fail");
            }

        }));
    }
}

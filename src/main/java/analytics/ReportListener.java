/*
 * HTTP callback that only logs whether an analytics report succeeded or failed. Its constructor
 * does not keep the TraceReporter it receives.
 */
package analytics;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.Logger;

public class ReportListener implements HttpCallback {
    @Override
    public void onSuccess(HttpResponse response) {
        Logger.info("AnalyticsReportUtil_analytics report success");
    }

    public ReportListener(TraceReporter traceReporter) {
    }

    @Override
    public void onFailure(HttpRequest request, Exception exc) {
        Logger.info("AnalyticsReportUtil_analytics report fail");
    }
}

/*
 * Holds the Toutiao setup flag in a lazily created singleton whose constructor sets inited true.
 * AnalyticsManager clears it on failed setup and reads it.
 */
package analytics;

import app.sdk.util.Logger;

public class ToutiaoAnalytics {
    public static ToutiaoAnalytics instance;
    public boolean inited = false;

    public static synchronized ToutiaoAnalytics getInstance() {
        if (instance == null) {
            instance = new ToutiaoAnalytics();
        }
        return instance;
    }

    public ToutiaoAnalytics() {
        this.inited = true;
        Logger.info("ToutiaoAnalyticsisInitSuccess:" + this.inited);
    }

}
